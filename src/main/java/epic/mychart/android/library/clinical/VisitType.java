/*
 * Holds a visit type's id, name and index as strings, read from the XML child elements id, name
 * and index, and carried through an Android Parcel in that same order.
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
 * Represents a VisitType
 */

public class VisitType implements IParcelable {
    private String visitId;
    private String visitName;
    private String visitIndex;

    /**
     * Empty-string defaults keep fields non-null when an element is missing from the XML.
     */
    public VisitType() {
        visitId = "";
        visitName = "";
        visitIndex = "";
    }

    /**
     * Reads in writeToParcel order: id, name, index.
     */
    public VisitType(Parcel in) {
        visitId = in.readString();
        visitName = in.readString();
        visitIndex = in.readString();
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            if(eventType == XmlPullParser.START_TAG) {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                if (localName.equals("id")) {
                    visitId = parser.nextText();
                } else if (localName.equals("name")) {
                    visitName = parser.nextText();
                } else if (localName.equals("index")) {
                    visitIndex = parser.nextText();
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
        dest.writeString(visitId);
        dest.writeString(visitName);
        dest.writeString(visitIndex);
    }

    public static final Parcelable.Creator<VisitType> CREATOR = new Parcelable.Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };
}
