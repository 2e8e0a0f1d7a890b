// A wait-list offer: an earlier appointment proposed for a wait-list entry, its status and who answered it.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Filled from the server's XML by parseXml or from a Parcel by the Parcel constructor. compareTo
 * orders a list of offers by date, and waitListEntry links the offer back to the entry that holds
 * it.
 */
public class Offer implements IParcelable, Comparable<Offer> {

    /** The server's offer status numbers; an unknown number is Error. */
    public enum OfferStatus {
        Error(-1),
        Active(1),
        Accepted(2),
        Declined(3),
        Expired(4),
        Deleted(5),
        Unavailable(6);

        private final int value;

        OfferStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) and scans the values in order. For
         * example, valueOf(3) gives Declined, while valueOf(0) or valueOf(7) falls through to
         * Error.
         */
        public static OfferStatus valueOf(int value) {
            for (OfferStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return Error;
        }
    }

    private String id;
    private OfferStatus status;
    private Date offerDate;
    private AutoWaitListAppointment appointment;
    private RespondingMyChartUser user;
    /** The entry the offer belongs to; set by the entry, not parceled. */
    private WaitListEntry waitListEntry;

    public Offer() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, status, date, appointment,
     * user. Changing one side without the other shifts every later field. waitListEntry is not
     * restored and stays null until setWaitListEntry is called.
     */
    public Offer(Parcel in) {
        id = in.readString();
        int statusValue = in.readInt();
        // Integer.MIN_VALUE is the marker writeToParcel uses for a null status, so a null status
        // comes back as null. Any other number goes through valueOf, so an unknown number becomes
        // Error.
        status = statusValue == Integer.MIN_VALUE ? null : OfferStatus.valueOf(statusValue);
        long time = in.readLong();
        // Long.MIN_VALUE is the marker writeToParcel uses for a null date.
        offerDate = time == Long.MIN_VALUE ? null : new Date(time);
        appointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        user = in.readParcelable(RespondingMyChartUser.class.getClassLoader());
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Reads events after the current start tag for as long as XmlUtils.isWithinElement holds
        // for endTag. Children with unlisted names are passed over without being read.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                // Lowercasing with Locale.US keeps tag matching the same on every device locale,
                // so "OfferDate" and "offerdate" both reach the same case.
                switch (localName.toLowerCase(Locale.US)) {
                    case "id":
                        id = xpp.nextText();
                        break;
                    case "status":
                        try {
                            // Text that is not a number is caught below and gives Error. A number
                            // with no matching status gives Error through valueOf.
                            status = OfferStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        } catch (NumberFormatException ex) {
                            status = OfferStatus.Error;
                        }
                        break;
                    case "offerdate":
                        offerDate = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.SERVER);
                        break;
                    case "appointment":
                        // A nil appointment element is skipped, so appointment keeps its earlier
                        // value, which is null on a new Offer.
                        if (!XmlUtils.isNil(xpp)) {
                            appointment = new AutoWaitListAppointment();
                            // The tag name is passed as it appears, not lowercased, so the nested
                            // parser is given this element's own name as its end tag.
                            appointment.parseXml(xpp, localName);
                        }
                        break;
                    case "user":
                        if (!XmlUtils.isNil(xpp)) {
                            user = new RespondingMyChartUser();
                            // Same pattern as the appointment: the nested parser reads up to this
                            // element's own end tag.
                            user.parseXml(xpp, localName);
                        }
                        break;
                }
            }
            event = xpp.next();
        }
    }

    /** Newer offers sort first; offers without a date sort last. */
    @Override
    public int compareTo(Offer other) {
        // Two offers without dates compare equal. An undated offer is greater than a dated one,
        // which places it after all dated offers.
        if (offerDate == null) {
            return other.offerDate == null ? 0 : 1;
        }
        if (other.offerDate == null) {
            return -1;
        }
        // The operands are swapped to give descending order, so an offer made later compares as
        // less than an earlier one.
        return other.offerDate.compareTo(offerDate);
    }

    public String getId() {
        return id;
    }

    public OfferStatus getStatus() {
        return status;
    }

    public Date getOfferDate() {
        return offerDate;
    }

    public AutoWaitListAppointment getAppointment() {
        return appointment;
    }

    public RespondingMyChartUser getUser() {
        return user;
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        this.waitListEntry = waitListEntry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // A null status is written as Integer.MIN_VALUE, which the Parcel constructor turns back
        // into null.
        dest.writeInt(status == null ? Integer.MIN_VALUE : status.getValue());
        dest.writeLong(offerDate == null ? Long.MIN_VALUE : offerDate.getTime());
        // appointment and user may be null; readParcelable in the Parcel constructor then gives
        // null back.
        dest.writeParcelable(appointment, flags);
        dest.writeParcelable(user, flags);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild Offer objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
