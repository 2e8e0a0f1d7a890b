package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response to get patient preferences request.
 */
public class GetPatientPreferencesResponse implements IParcelable {
    /**
     * Parses the patient preferences from XML.
     * @param xpp The XML parser to use.
     * @param namespace The XML namespace.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // The parser is advanced at the end of each pass so every event, including the one after
        // nextText, is checked against the element bounds.
        while (XmlUtils.isWithinElement(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                if (localName.equals("emailaddress")) {
                    emailAddress = xpp.nextText();
                }
                else if (localName.equals("phonenumber")) {
                    phoneNumber = xpp.nextText();
                }
                else if (localName.equals("passwordlastupdated")) {
                    // Kept as raw text and parsed into a Date only when requested, so a bad value
                    // shows up in the getter rather than here.
                    passwordLastUpdated = xpp.nextText();
                }
                else if (localName.equals("isuseroptedintopreviewfeatures")) {
                    //Check if true ignoring all casing
                    optedIntoPreviewFeatures = "true".equalsIgnoreCase(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * @return A string representing the user's email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * A setter for the user's opt-in status to preview features.
     * @param optedIntoPreviewFeatures Whether or not the patient has opted into preview features.
     */
    public void setOptedIntoPreviewFeatures(Boolean optedIntoPreviewFeatures) {
        this.optedIntoPreviewFeatures = optedIntoPreviewFeatures;
    }

    /**
     * @return 0, no special contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return Whether the patient has opted into preview features.
     */
    public boolean isOptedIntoPreviewFeatures() {
        // Treats a null value, before parsing or setting, as not opted in.
        return Boolean.TRUE.equals(optedIntoPreviewFeatures);
    }

    /**
     * @return A Date object representing when the user's password was last changed.
     * If empty, return null.
     */
     public Date getPasswordLastUpdated() {
        return TextHelper.isEmpty(passwordLastUpdated) ? null : DateUtil.parseServerDate(passwordLastUpdated);
    }

    /**
     * @return A string representing the user's phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Writes the preferences to the parcel.
     * @param dest The parcel to write to.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
        dest.writeString(passwordLastUpdated);
        // A null value is written as the string "null", which reads back as false.
        dest.writeString(String.valueOf(optedIntoPreviewFeatures));
    }

    private String emailAddress;
    private String phoneNumber;
    private String passwordLastUpdated;
    private Boolean optedIntoPreviewFeatures;

    public GetPatientPreferencesResponse() {

    }

    /**
     * Creates the response from a parcel.
     */
    public GetPatientPreferencesResponse(Parcel in) {
        this.emailAddress = in.readString();
        this.phoneNumber = in.readString();
        this.passwordLastUpdated = in.readString();
        // Reading back always gives a non-null Boolean, so a null before parceling becomes false
        // afterward.
        this.optedIntoPreviewFeatures = "true".equalsIgnoreCase(in.readString());
    }

    public static final Parcelable.Creator<GetPatientPreferencesResponse> CREATOR
            = new Parcelable.Creator<GetPatientPreferencesResponse>() {

        @Override
        public GetPatientPreferencesResponse createFromParcel(Parcel source) {
            return new GetPatientPreferencesResponse(source);
        }

        @Override
        public GetPatientPreferencesResponse[] newArray(int size) {
            return new GetPatientPreferencesResponse[size];
        }
    };
}
