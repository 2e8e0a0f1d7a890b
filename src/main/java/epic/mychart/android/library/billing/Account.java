/*
 * Holds one account's ID, patient name and service area ID and name, filled either from child
 * elements of an XML element by parse or from a Parcel. writeToParcel writes the four strings in
 * the same order the Parcel constructor reads them, and the Creator uses that constructor to
 * rebuild the object.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a patient account
 */
public class Account implements IParcelable {
    private String id;
    private String patientName;
    private String serviceAreaId;
    private String serviceAreaName;

    /**
     * Parcelable Creator for the Account object
     */
    public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * No-arg constructor for Account
     */
    public Account() {}

    /**
     * Full constructor for Account
     * @param source the Parcelable from which to copy the Account
     */
    public Account(Parcel source) {
        // Parcel reads are positional, so this order must match writeToParcel exactly; swapping
        // two lines would swap the values.
        id = source.readString();
        patientName = source.readString();
        serviceAreaId = source.readString();
        serviceAreaName = source.readString();
    }

    /**
     * Reads the account fields from the given XML element.
     */
    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        // The first next() moves off the parent's start tag, and the loop then runs until the
        // parent element ends, matching child names without regard to case. For example,
        // "PatientName" and "PATIENTNAME" both set the patient name. Unknown children are skipped
        // and missing ones leave their field unchanged.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                // Locale.US keeps lower-casing independent of the device locale; a Turkish locale,
                // for example, would turn "ID" into a dotless form that no case matches.
                String elementName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                if (elementName.equals("patientname")) {
                    setPatientName(parser.nextText());
                }
                else if (elementName.equals("id")) {
                    setId(parser.nextText());
                }
                else if (elementName.equals("serviceareaname")) {
                    setServiceAreaName(parser.nextText());
                }
                else if (elementName.equals("serviceareaid")) {
                    setServiceAreaId(parser.nextText());
                }
            }

            event = parser.next();
        }
    }

    /**
     * Sets the ID of the Account
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the Account patient name
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setServiceAreaId(String serviceAreaId) {
        this.serviceAreaId = serviceAreaId;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }

    /**
     * Returns the ID of the Account
     * @return the account ID
     */
    public String toString() {
        // Returns only the ID, so it is null when none was parsed or read.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(patientName);
        dest.writeString(serviceAreaId);
        dest.writeString(serviceAreaName);
    }
}
