// A questionnaire attached to an appointment, read from the server's XML: its id, name and whether the patient has completed it.
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * Questionnaire state with no setters: parseXml fills it in place from one element, and the parcel
 * constructor restores it.
 */
public class Questionnaire implements IParcelable {
    private String id = "";
    private String name = "";
    private boolean complete;

    public Questionnaire() {
    }

    /**
     * Reads id, name and the completion byte in the order writeToParcel writes them; a reordering
     * on one side breaks the other.
     */
    protected Questionnaire(Parcel in) {
        id = in.readString();
        name = in.readString();
        complete = in.readByte() != 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Reads from the event after the opening tag until XmlUtils says elementName has closed;
        // children other than id, name and the two completion tags are skipped.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps matching independent of the device locale.
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        id = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "iscomplete":
                    case "complete":
                        // IsComplete and Complete both set the flag, the later one winning; only
                        // "true" after trimming, in any case, marks the questionnaire complete.
                        complete = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Stored as one byte, 1 for complete.
        dest.writeByte((byte) (complete ? 1 : 0));
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
}
