/*
 * Holds a PcpType's three string fields, pcpGeneral, name and value, read from matching XML child
 * elements and carried through an Android Parcel in a fixed order. A RoleInfo builds one when it
 * meets a PCPType element.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents PcpType
 */

public class PcpType implements IParcelable {

    public String getName() {
        return name;
    }

    /**
     * Filled by parsing and parceling, but no getter exposes it.
     */
    private String pcpGeneral;
    private String name;

    public String getValue() {
        return value;
    }

    private String value;

    /**
     * Empty-string defaults mean the getters return "" rather than null when an element is
     * missing.
     */
    public PcpType() {
        pcpGeneral = "";
        name = "";
        value = "";
    }

    /**
     * Reads in the same order writeToParcel writes: pcpGeneral, name, value.
     */
    public PcpType(Parcel in) {
        pcpGeneral = in.readString();
        name = in.readString();
        value = in.readString();
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            if(eventType == XmlPullParser.START_TAG) {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                if (localName.equals("pcpgeneral")) {
                    pcpGeneral = parser.nextText();
                } else if (localName.equals("name")) {
                    name = parser.nextText();
                } else if (localName.equals("value")) {
                    value = parser.nextText();
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor or the fields swap on restore.
        dest.writeString(pcpGeneral);
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<PcpType> CREATOR = new Parcelable.Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };
}
