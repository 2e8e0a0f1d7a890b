// A history questionnaire assigned with an appointment, and whether the patient has completed it.
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryQuestionnaire implements IParcelable {

    /**
     * False until parsing finds IsComplete with the text "true" in any case.
     */
    private boolean complete;

    public HistoryQuestionnaire() {
    }

    /**
     * Must mirror writeToParcel: it reads one int, and any non-zero value counts as true.
     */
    public HistoryQuestionnaire(Parcel in) {
        complete = in.readInt() != 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        // Only IsComplete is read, matched without regard to case; other children are skipped as
        // the loop steps through events one at a time.
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    case "iscomplete":
                        // Any other text, such as "1" or "yes", parses as false.
                        complete = Boolean.parseBoolean(xpp.nextText());
                        break;
                }
            }
            event = xpp.next();
        }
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
        // Written as 1 or 0 and read back by the Parcel constructor.
        dest.writeInt(complete ? 1 : 0);
    }

    /**
     * Android rebuilds instances from a Parcel through this, using the public Parcel constructor.
     */
    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire(in);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };
}
