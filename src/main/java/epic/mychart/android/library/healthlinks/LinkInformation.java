/*
 * Holds two link flags, one for the device and one for the patient, filled either from XML or by
 * unpacking a parcel. readFromXml reads events until the parser leaves the ending element and
 * keeps only the two tags it knows. The parcel form keeps both flags in one two-element boolean
 * array. Note that setLinkEnabled sets the device flag and setLinkAllowed sets the patient flag.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object representing the health links information reported by the web service.
 */
public class LinkInformation implements IParcelable {
    private boolean _deviceLinked;
    private boolean _patientLinked;

    public LinkInformation() { }

    @Override
    public void readFromXml(XmlPullParser xpp, String endingTag) throws IOException, XmlPullParserException {
        String name;
        int eventType;
        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                name = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                // Tag names pass through TextHelper.normalizeString first, so the case labels must
                // match its output, and unknown tags are skipped. Boolean.parseBoolean gives false
                // for any text other than "true" ignoring case, such as "1" or an empty element.
                switch (name) {
                    case "isdevicelinked":
                        setLinkEnabled(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "ispatientlinked":
                        setLinkAllowed(Boolean.parseBoolean(xpp.nextText()));
                        break;
                }
            }
        } while (XmlUtils.isWithinElement(xpp, eventType, endingTag));
    }

    public void setLinkEnabled(boolean isDeviceLinked) { _deviceLinked = isDeviceLinked; }

    public boolean getDeviceLinked() { return _deviceLinked; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order matters: the device flag goes at index 0 and the patient flag at index 1, matching
        // what the parcel constructor reads back.
        parcel.writeBooleanArray(new boolean[] {
            _deviceLinked,
            _patientLinked
        });
    }

    public void setLinkAllowed(boolean isLinked) { _patientLinked = isLinked; }

    public boolean getPatientLinked() { return _patientLinked; }

    public LinkInformation(Parcel parcel) {
        // readBooleanArray needs an array whose length equals the stored one, and writeToParcel
        // always writes two.
        boolean[] linked = new boolean[2];
        parcel.readBooleanArray(linked);
        _deviceLinked = linked[0];
        _patientLinked = linked[1];
    }

    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>() {
        public LinkInformation createFromParcel(Parcel in) {
            return new LinkInformation(in);
        }

        public LinkInformation[] newArray(int size) {
            return new LinkInformation[size];
        }
    };
}
