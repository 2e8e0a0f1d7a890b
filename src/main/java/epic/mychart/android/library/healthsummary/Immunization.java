/*
 * Holds one immunization: its name, its id and a list of dates. parseXml fills it from a pull
 * parser positioned inside the item. The Parcel constructor and writeToParcel move it between
 * components using a fixed field order. getInlineEducationSource exposes it to education lookups,
 * keyed by id or, when there is no id, by name.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to represent an immunization.
 */
public class Immunization extends HealthSummaryItem implements IParcelable
{
    private String name;
    private String immunizationId;
    /**
     * Raw list whose elements must be Date, since writeToParcel casts each one; it starts empty
     * rather than null.
     */
    private List dates;

    public Immunization() {
        super();
        dates = new ArrayList(0);
    }

    @Override
    public void parseXml(XmlPullParser parser, String closeTag) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtils reports that the closeTag element has ended. Tag names are
        // lower-cased, so matching ignores case, and unknown tags fall through and are skipped one
        // event at a time.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, closeTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = StringUtils.toLowerCaseOrEmpty(XmlUtils.getLocalName(parser));
                switch (tagName)
                {
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "immid":
                        setImmunizationId(parser.nextText());
                        break;
                    // Collects the text of each dateTime child until the Dates element ends,
                    // parsing each with parseServerDate; the new list replaces any earlier dates,
                    // and the outer loop then advances past the closing event.
                    case "dates":
                        List<Date> dateList = new ArrayList<>();
                        while (XmlUtils.isWithinElement(parser, eventType, "Dates"))
                        {
                            if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("dateTime"))
                                dateList.add(DateUtil.parseServerDate(parser.nextText()));

                            eventType = parser.next();
                        }
                        setDates(dateList);
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getImmunizationId() { return immunizationId; }

    public void setImmunizationId(String immunizationId) { this.immunizationId = immunizationId; }

    public List getDates() { return dates; }

    public void setDates(List dates) { this.dates = dates; }

    /**
     * Reads fields in the order writeToParcel writes them: name, id, date count, then that many
     * epoch milliseconds; the count sizes the array that readLongArray fills.
     */
    public Immunization(Parcel origin) {
        name = origin.readString();
        immunizationId = origin.readString();
        int dateCount = origin.readInt();

        long[] dateMillis = new long[dateCount];
        origin.readLongArray(dateMillis);

        dates = new ArrayList(dateCount);

        for (int i = 0; i < dateCount; ++i) {
            long time = dateMillis[i];
            Date date = new Date(time);
            dates.add(date);
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A null id is written as an empty string, so after a round trip it comes back as ""
        // rather than null.
        dest.writeString(immunizationId == null? "" : immunizationId);
        dest.writeInt(dates.size());

        // Dates travel as epoch milliseconds; e.g. two dates produce the int 2 followed by a
        // two-element long array.
        long[] dateMMillis = new long[dates.size()];
        int i = 0;
        for (Object date : dates) {
            dateMMillis[i] = ((Date) date).getTime();
            ++i;
        }
        dest.writeLongArray(dateMMillis);
    }

    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>() {
        @Override
        public Immunization createFromParcel(Parcel in) {
            return new Immunization(in);
        }

        @Override
        public Immunization[] newArray(int size) {
            return new Immunization[size];
        }
    };

    /**
     * Returns a new anonymous source that reads this item's current fields on each call.
     */
    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public boolean canShowEducation() {
                // Requires a non-blank name or id, and education switched on for the immunizations
                // type.
                return (!StringUtils.isBlank(getName()) || !StringUtils.isBlank(getImmunizationId())) &&
                        InlineEducationContextProvider.getInstance().isEducationEnabled(getEducationType());
            }

            @Override
            public String getEducationId() {
                return getImmunizationId() != null ? getImmunizationId() : "";
            }

            @Override
            public InlineEducationContextProvider.InlineEducationType getEducationType() {
                return InlineEducationContextProvider.InlineEducationType.IMMUNIZATIONS;
            }

            @Override
            public String getEducationName() {
                // The name is supplied only when the id is blank, so a lookup uses the id when
                // present and the name otherwise; e.g. id "" and name "Flu" give education id ""
                // and name "Flu".
                return StringUtils.isBlank(getImmunizationId()) ? getName() : "";
            }
        };
    }
}
