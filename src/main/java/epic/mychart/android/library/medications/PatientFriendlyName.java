/*
 * Holds a caption, a caption type and a text read from XML, and carries them between components as
 * a Parcelable. parse walks the children of the current element until the given end tag and fills
 * a field for each caption, captiontype or text element it meets. The Parcel constructor reads the
 * three strings back in the same order writeToParcel writes them.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PatientFriendlyName implements IParcelable {
    private String caption;
    private String captionType;
    private String text;

    public static final Parcelable.Creator<PatientFriendlyName> CREATOR = new Parcelable.Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(Parcel in) {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };

    public PatientFriendlyName() {
    }

    /**
     * The order must match writeToParcel exactly, because Parcel strings are read back by
     * position.
     */
    public PatientFriendlyName(Parcel in) {
        caption = in.readString();
        captionType = in.readString();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
        dest.writeString(captionType);
        dest.writeString(text);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while (XmlUtils.isWithinElement(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names go through TextHelper.normalizeString before they are matched against
                // the lowercase cases. A child that isn't listed is skipped, but the loop still
                // visits the start tags nested inside it.
                String tagName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                switch (tagName) {
                    case "caption":
                        // nextText leaves the parser on the element's end tag, so the next() at
                        // the bottom of the loop moves past it.
                        caption = parser.nextText();
                        break;
                    case "captiontype":
                        captionType = parser.nextText();
                        break;
                    case "text":
                        text = parser.nextText();
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getCaptionType() {
        return captionType;
    }

    public String getText() {
        return text;
    }
}
