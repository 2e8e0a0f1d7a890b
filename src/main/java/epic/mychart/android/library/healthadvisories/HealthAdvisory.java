// A health advisory (health maintenance topic) as the server lists it: its name, status with due, done and postponed dates, and its mark-complete state.
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthAdvisory implements IParcelable {

    /**
     * Status of the topic by the number the server sends; an unmatched number reads as Unknown.
     */
    public enum Status {
        /**
         * The constant order is the wire format twice over. fromText picks the constant whose
         * ordinal is the server's number, and the Parcel form stores the ordinal, so inserting or
         * reordering constants changes the meaning of both. For example, "3" reads as DueSoon.
         */
        Unknown, Overdue, Due, DueSoon, Postponed, NotDue, Addressed, Completed, AgedOut, Excluded;

        static Status fromText(String text) {
            try {
                // The text is trimmed first, so " 1 " gives Overdue. Non-numeric text throws
                // NumberFormatException and null text throws NullPointerException; both are caught
                // and give Unknown. A number outside 0 to 9, such as "12" or "-1", also gives
                // Unknown.
                int value = Integer.parseInt(text.trim());
                return value >= 0 && value < values().length ? values()[value] : Unknown;
            } catch (NumberFormatException | NullPointerException e) {
                return Unknown;
            }
        }
    }

    private String name;
    private String detail;
    private String rawStatus;
    /**
     * Starts as Unknown, so an advisory without a Status element still has a status for
     * buildSections to compare and for writeToParcel to call ordinal() on.
     */
    private Status status = Status.Unknown;
    private String statusDetails;
    private Date dueDate;
    private Date lastDoneDate;
    private Date postponedDate;
    private boolean markCompleteEligible;
    private HealthAdvisoryUpdateInfo updateInfo;

    public HealthAdvisory() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added or moved
     * in one must be matched in the other.
     */
    protected HealthAdvisory(Parcel in) {
        name = in.readString();
        detail = in.readString();
        rawStatus = in.readString();
        status = Status.values()[in.readInt()];
        statusDetails = in.readString();
        // Each date comes back through readDate, which turns the -1 written for a null date back
        // into null.
        dueDate = readDate(in);
        lastDoneDate = readDate(in);
        postponedDate = readDate(in);
        markCompleteEligible = in.readInt() == 1;
        // The class loader lets the Parcel recreate HealthAdvisoryUpdateInfo; a null updateInfo
        // written by writeParcelable reads back as null.
        updateInfo = in.readParcelable(HealthAdvisoryUpdateInfo.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    /**
     * The topic's id, which the mark-complete request names.
     */
    public String getDetail() {
        return detail;
    }

    public String getRawStatus() {
        return rawStatus;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Date getLastDoneDate() {
        return lastDoneDate;
    }

    public Date getPostponedDate() {
        return postponedDate;
    }

    public boolean isMarkCompleteEligible() {
        return markCompleteEligible;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentName) throws IOException, XmlPullParserException {
        // Every start tag inside parentName is checked against the known child names, and unknown
        // tags are skipped. An element that never appears leaves its field at the default: null,
        // false, or Unknown for status.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, parentName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser)) {
                    case "Name":
                        name = parser.nextText();
                        break;
                    case "TopicID":
                        detail = parser.nextText();
                        break;
                    case "Status":
                        rawStatus = parser.nextText();
                        // The raw text is kept beside the parsed status, so a value that maps to
                        // Unknown can still be read through getRawStatus.
                        status = Status.fromText(rawStatus);
                        break;
                    case "StatusDetails":
                        statusDetails = parser.nextText();
                        break;
                    case "DueDateISO":
                        dueDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "LastDoneDateISO":
                        lastDoneDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "PostponedDateISO":
                        postponedDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "IsMarkCompleteEligible":
                        // Boolean.parseBoolean is true only for "true" in any letter case; "1",
                        // "yes" or an empty text give false.
                        markCompleteEligible = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "UpdateInfo":
                        // A fresh object is parsed by HealthAdvisoryUpdateInfo.parseXml, with the
                        // element's own name as its parent. Its result feeds the Pending check in
                        // HealthAdvisoriesActivity.buildSections.
                        updateInfo = new HealthAdvisoryUpdateInfo();
                        updateInfo.parseXml(parser, "UpdateInfo");
                        break;
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeString(rawStatus);
        dest.writeInt(status.ordinal());
        dest.writeString(statusDetails);
        // A null date is written as -1 so that the reader can tell it apart from a real time.
        dest.writeLong(dueDate == null ? -1 : dueDate.getTime());
        dest.writeLong(lastDoneDate == null ? -1 : lastDoneDate.getTime());
        dest.writeLong(postponedDate == null ? -1 : postponedDate.getTime());
        dest.writeInt(markCompleteEligible ? 1 : 0);
        dest.writeParcelable(updateInfo, flags);
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    public static final Parcelable.Creator<HealthAdvisory> CREATOR = new Parcelable.Creator<HealthAdvisory>() {
        public HealthAdvisory createFromParcel(Parcel in) {
            return new HealthAdvisory(in);
        }

        public HealthAdvisory[] newArray(int size) {
            return new HealthAdvisory[size];
        }
    };
}
