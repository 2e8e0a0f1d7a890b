/*
 * Holds the outcome of an add-device request. parseXml reads the authentication token and a
 * numeric status code from the response element. The object then travels as a Parcelable through
 * CREATOR and the Parcel constructor, which read the fields back in the order writeToParcel wrote
 * them.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * When we attempt to add a device, we might encounter a response for various reasons. This model
 * helps us grab the response object after making a request.
 */
public class AddDeviceResponse implements IParcelable {
    private String authToken;
    private Status status;

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        String val;
        int eventType = xpp.next();
        // Loops until XmlUtils.isWithinElement reports that the enclosing element has ended. Each
        // event's local name is lowercased with Locale.US, so tags such as AuthenticationToken or
        // STATUS still match.
        for (; XmlUtils.isWithinElement(xpp, eventType, namespace); eventType = xpp.next()) {

            String localName = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
            if (localName.equals("authenticationtoken")) {
                val = xpp.nextText();
                // Text that TextHelper.isEmpty treats as empty is stored as the empty string.
                if (TextHelper.isEmpty(val)) {
                    val = "";
                }
                setAuthToken(val);
            } else if (localName.equals("status")) {
                // Status text must be a decimal integer, because empty or non-numeric text makes
                // Integer.parseInt throw NumberFormatException. An integer with no matching
                // constant becomes UNKNOWN.
                setStatus(AddDeviceResponse.Status.toStatus(Integer.parseInt(xpp.nextText())));
            }
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setStatus(AddDeviceResponse.Status status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public AddDeviceResponse.Status getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authToken);
        // status must be set before parceling, since its numeric code is what gets written and
        // later passed to toStatus.
        dest.writeInt(status.getStatus());
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so changing one side without
     * the other misaligns the values.
     */
    public AddDeviceResponse(Parcel in) {
        this.authToken = in.readString();
        this.status = Status.toStatus(in.readInt());
    }

    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>() {

        @Override
        public AddDeviceResponse createFromParcel(Parcel source) {
            return new AddDeviceResponse(source);
        }

        @Override
        public AddDeviceResponse[] newArray(int size) {
            return new AddDeviceResponse[size];
        }
    };

    public AddDeviceResponse() {
    }

    /**
     * Result codes map to constants by numeric value. The codes are not contiguous: they jump from
     * 9 to 14 and from 16 to 60 and 300.
     */
    public enum Status {
        UNKNOWN(0),

        AUTHENTICATION_SUCCEEDED(1),

        AUTHENTICATION_FAILED(2),

        PASSWORD_EXPIRED(3),

        ACCOUNT_DEACTIVATED(4),

        ACCOUNT_DOES_NOT_EXIST(5),

        ACCOUNT_EXPIRED(6),

        UNAUTHORIZED_WEBSITE(7),

        NON_HOME_ACCESS(8),

        RE_HOME_OR_MERGE_IN_PROGRESS(9),

        POINTER_MISMATCH(14),

        proxy_ONLY(15),

        MAX_ATTEMPTS_EXCEEDED(16),

        APP_VERSION_TOO_LOW(60),

        ADD_DEVICE_SUCCEEDED(300),

        ADD_DEVICE_FAILED(301),

        INVALID_INPUT(302),

        USER_MISMATCH(303);

        private final int status;

        Status(int status) {
            this.status = status;
        }

        /**
         * Does a linear search over values(). Any code without a constant, such as 10 or 200,
         * falls back to UNKNOWN rather than failing.
         */
        public static Status toStatus(int value) {
            for (Status status : Status.values()) {
                if (status.getStatus() == value) {
                    return status;
                }
            }
            return Status.UNKNOWN;
        }

        public int getStatus() {
            return this.status;
        }
    }
}
