// A surgical case of an admission: its procedures, date, questionnaires and the instructions for the patient.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Filled from XML by parseXml or from a Parcel by the Parcel constructor. Both list fields are
 * final and refilled in place, so the getters hand out the live lists.
 */
public class SurgicalCase implements IParcelable {

    private final List<SurgicalProcedure> procedures = new ArrayList<>();
    private String instructions;
    private String htmlInstructions;
    private final List<Questionnaire> questionnaires = new ArrayList<>();
    private Date surgeryDate;
    private String contactId;

    public SurgicalCase() {
    }

    /**
     * Field order must match writeToParcel exactly: procedures, instructions, htmlInstructions,
     * questionnaires, date, contactId.
     */
    public SurgicalCase(Parcel in) {
        in.readTypedList(procedures, SurgicalProcedure.CREATOR);
        instructions = in.readString();
        htmlInstructions = in.readString();
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        long date = in.readLong();
        // Long.MIN_VALUE is the marker that writeToParcel writes for a missing date.
        surgeryDate = date == Long.MIN_VALUE ? null : new Date(date);
        contactId = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Loops for as long as XmlUtils.isWithinElement holds for endTag. Tag names are lowercased
        // with Locale.US so matching ignores case, and unlisted children are skipped.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    case "procedures":
                        // Clearing before adding makes a second parse replace the procedures
                        // instead of adding to them.
                        procedures.clear();
                        // Each Procedure element under this element becomes a SurgicalProcedure.
                        // The element's own name, in its original case, is used as the end tag.
                        procedures.addAll(XmlUtils.parseFromParser(xpp, "Procedure", localName, SurgicalProcedure.class).getObjects());
                        break;
                    case "instructions":
                        instructions = xpp.nextText();
                        break;
                    case "htmlinstructions":
                        htmlInstructions = xpp.nextText();
                        break;
                    case "questionnaires":
                        // Cleared for the same reason as the procedures list.
                        questionnaires.clear();
                        questionnaires.addAll(XmlUtils.parseFromParser(xpp, "Questionnaire", localName, Questionnaire.class).getItems());
                        break;
                    case "surgerydate":
                        // The surgery date is parsed with the ISO_8601 format type.
                        surgeryDate = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "contactid":
                        contactId = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    /**
     * The raw List type hides the element type; the elements are SurgicalProcedure objects.
     */
    public List getProcedures() {
        return procedures;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public Date getSurgeryDate() {
        return surgeryDate;
    }

    public String getContactId() {
        return contactId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(procedures);
        dest.writeString(instructions);
        dest.writeString(htmlInstructions);
        dest.writeTypedList(questionnaires);
        // A null date is written as Long.MIN_VALUE, which the Parcel constructor reads back as
        // null.
        dest.writeLong(surgeryDate == null ? Long.MIN_VALUE : surgeryDate.getTime());
        dest.writeString(contactId);
    }

    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel in) {
            return new SurgicalCase(in);
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };
}
