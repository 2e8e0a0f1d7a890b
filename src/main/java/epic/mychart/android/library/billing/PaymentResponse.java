// The server's answer to a payment: its result status and confirmation number.
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentResponse implements IParcelable {

    /**
     * Result of the payment; text the server sends that matches no constant reads as Undefined.
     */
    public enum ResultStatus {
        Undefined, Approved, Declined;

        /**
         * Matches constant names ignoring case, e.g. "APPROVED" gives Approved; null or unknown
         * text gives Undefined.
         */
        static ResultStatus fromText(String text) {
            for (ResultStatus status : values()) {
                if (status.name().equalsIgnoreCase(text)) {
                    return status;
                }
            }
            return Undefined;
        }
    }

    /**
     * Stays Undefined when readFromXml sees no resultstatus element.
     */
    private ResultStatus resultStatus = ResultStatus.Undefined;
    private String confirmationNumber;

    public PaymentResponse() {
    }

    private PaymentResponse(Parcel in) {
        // The status travels as its ordinal, so the order of the constants must be the same for
        // writer and reader; the int is read before the string, as writeToParcel writes them.
        resultStatus = ResultStatus.values()[in.readInt()];
        confirmationNumber = in.readString();
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Lower-cases with Locale.US, so "ResultStatus" and "RESULTSTATUS" both match
                // whatever the device locale; other elements are skipped, and a repeated element
                // overwrites the earlier value.
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "resultstatus":
                        resultStatus = ResultStatus.fromText(parser.nextText());
                        break;
                    case "confirmationnumber":
                        confirmationNumber = parser.nextText();
                        break;
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order, int then string, in step with the Parcel constructor.
        dest.writeInt(resultStatus.ordinal());
        dest.writeString(confirmationNumber);
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
