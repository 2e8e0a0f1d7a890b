/*
 * Holds the structured parts of a goal title: a pattern code, the item being measured and two
 * target values. These are read from XML and carried through an Android Parcel.
 * Goal.getDescription uses the pattern to choose a sentence template and fills it with the item
 * and one or both targets.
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
 * Represents TitleInfo
 */

public class TitleInfo implements IParcelable {
    public String getPattern() {
        return pattern;
    }

    public String getTarget1() {
        return target1;
    }

    /**
     * A comparison code such as "lt", "eq" or "gtlte". Goal.getDescription falls back to the
     * goal's title for any code it does not recognize.
     */
    private String pattern;

    public String getTarget2() {
        return target2;
    }

    /**
     * Goal.getDescription uses target1 for single-value and lower-bound patterns and target2 for
     * upper-bound patterns; range patterns use both.
     */
    private String target1;
    private String target2;

    public String getItem() {
        return item;
    }

    private String item;

    /**
     * All fields stay null until parsed or restored; Goal.getDescription requires at least a
     * non-null pattern.
     */
    public TitleInfo() {
    }

    /**
     * Reads in writeToParcel order: pattern, item, target1, target2.
     */
    public TitleInfo(Parcel in) {
        pattern = in.readString();
        item = in.readString();
        target1 = in.readString();
        target2 = in.readString();
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            String name = "";
            if(eventType == XmlPullParser.START_TAG) {
                name = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                switch(name) {
                    case "pattern":
                        pattern = parser.nextText();
                        break;
                    case "item":
                        item = parser.nextText();
                        break;
                    case "target1":
                        target1 = parser.nextText();
                        break;
                    case "target2":
                        target2 = parser.nextText();
                        break;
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
        // The order must match the Parcel constructor.
        dest.writeString(pattern);
        dest.writeString(item);
        dest.writeString(target1);
        dest.writeString(target2);
    }

    public static final Parcelable.Creator<TitleInfo> CREATOR = new Parcelable.Creator<TitleInfo>() {
        @Override
        public TitleInfo createFromParcel(Parcel in) {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size) {
            return new TitleInfo[size];
        }
    };
}
