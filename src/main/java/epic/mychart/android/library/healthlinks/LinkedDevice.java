/*
 * Describes one linked device by id, name and info text, parsed from an XML element or restored
 * from a parcel. Identity rests only on the id: equals and hashCode ignore name and info, so two
 * entries with the same id count as one device in sets and maps. The parcel constructor reads the
 * three strings in the same order writeToParcel writes them.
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
 * An object representing a linked device.
 */
public class LinkedDevice implements IParcelable {
    /**
     * Fields start as empty strings, so the getters and hashCode work on a device whose XML lacked
     * a tag.
     */
    private String _id = "";
    private String _name = "";
    private String _info = "";

    public LinkedDevice() { }

    public LinkedDevice(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _info = in.readString();
    }

    @Override
    public void readFromXml(XmlPullParser xpp, String endingTag) throws IOException, XmlPullParserException {
        String name;
        int eventType;
        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                name = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                // Only the id, name and info tags are stored, each taking the element's text, and
                // other tags are skipped. A repeated tag overwrites the earlier value.
                switch (name) {
                    case "id":
                        _id = xpp.nextText();
                        break;
                    case "name":
                        _name = xpp.nextText();
                        break;
                    case "info":
                        _info = xpp.nextText();
                        break;
                }
            }
        } while (XmlUtils.isWithinElement(xpp, eventType, endingTag));
    }

    public String getId() { return _id; }

    String getInfo() { return _info; }

    @Override
    public int describeContents() {
        return 0;
    }

    String getName() { return _name; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof LinkedDevice)) {
            return false;
        }

        // Compares ids only, so a device with id "7" and name "Watch" equals one with id "7" and
        // name "Scale".
        return ((LinkedDevice) o).getId().equals(getId());
    }

    /**
     * Returns whether the device is available; currently always true.
     */
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal devices share a hash code.
        return _id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order of id, name, info must match the order in which the parcel constructor
        // reads.
        parcel.writeString(_id);
        parcel.writeString(_name);
        parcel.writeString(_info);
    }

    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>() {
        public LinkedDevice createFromParcel(Parcel in) {
            return new LinkedDevice(in);
        }

        public LinkedDevice[] newArray(int size) {
            return new LinkedDevice[size];
        }
    };
}
