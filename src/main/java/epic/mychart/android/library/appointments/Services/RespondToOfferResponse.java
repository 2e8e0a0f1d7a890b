/*
 * Holds the result of responding to a wait-list offer: an OfferResponseStatus, the resulting
 * Appointment, a redirect flag and the offer's OfferStatus. parseXml fills these from child
 * elements and parses the appointment into the instance the no-argument constructor created.
 * Non-numeric status text becomes Unknown and non-numeric offer status becomes Error; absent
 * elements leave those fields null. The Parcel round trip writes the four values in a fixed order
 * that the Parcel constructor reads back.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer.OfferStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondToOfferResponse implements IParcelable {

    private OfferResponseStatus status;
    /**
     * Final, so parseXml fills the instance set by the constructor. The Parcel constructor instead
     * keeps whatever readParcelable returns.
     */
    private final Appointment appointment;
    private Boolean canRedirect;
    private OfferStatus offerStatus;

    public enum OfferResponseStatus {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        private final int value;

        OfferResponseStatus(int value) {
            this.value = value;
        }

        /**
         * Matches by stored value: 1 gives Success, 2 gives Pending, and any unmatched value such
         * as 9 gives Unknown, so it does not return null.
         */
        static OfferResponseStatus valueOf(int value) {
            for (OfferResponseStatus status : OfferResponseStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Starts from the current event via getEventType rather than advancing, so the event the
        // parser sits on is checked first.
        for (int event = xpp.getEventType(); XmlUtils.isWithinElement(xpp, event, endTag); event = xpp.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);

                if (name.equals("appointment")) {
                    // Hands the nested element to Appointment.parseXml with the end tag
                    // "Appointment".
                    appointment.parseXml(xpp, "Appointment");
                } else if (name.equals("canredirect")) {
                    canRedirect = Boolean.valueOf(xpp.nextText());
                } else if (name.equals("offerstatus")) {
                    try {
                        offerStatus = OfferStatus.valueOf(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException ex) {
                        offerStatus = OfferStatus.Error;
                    }
                } else if (name.equals("status")) {
                    try {
                        status = OfferResponseStatus.valueOf(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException ex) {
                        status = OfferResponseStatus.Unknown;
                    }
                }
            }
        }
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OfferResponseStatus getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appointment, flags);
        // A null canRedirect is written as false, so after a round trip it reads back as false,
        // not null.
        dest.writeBooleanArray(new boolean[]{canRedirect != null && canRedirect});
        // Null enums are written as -1. On read, -1 maps to Unknown for the status, while
        // OfferStatus.valueOf decides the offer status.
        dest.writeInt(offerStatus == null ? -1 : offerStatus.getValue());
        dest.writeInt(status == null ? -1 : status.getValue());
    }

    public RespondToOfferResponse() {
        appointment = new Appointment();
    }

    public RespondToOfferResponse(Parcel in) {
        appointment = in.readParcelable(Appointment.class.getClassLoader());
        boolean[] t = new boolean[1];
        in.readBooleanArray(t);
        canRedirect = t[0];
        offerStatus = OfferStatus.valueOf(in.readInt());
        status = OfferResponseStatus.valueOf(in.readInt());
    }

    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator<RespondToOfferResponse>() {
        @Override
        public RespondToOfferResponse createFromParcel(Parcel in) {
            return new RespondToOfferResponse(in);
        }

        @Override
        public RespondToOfferResponse[] newArray(int size) {
            return new RespondToOfferResponse[size];
        }
    };
}
