/*
 * Holds one auto-wait-list entry: csn, a request id, optional current and linked appointments,
 * offers and organization info. These are filled either by parseXml from an XML pull parser or by
 * the Parcel constructor. Both paths link offers back to this entry and end by calling
 * ensureOrganizationInfo, so organization info is not left null. Entries are compared by their
 * best offer, which getBestOffer picks as the first valid offer after sorting the stored offers.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaitListEntry implements IParcelable, Comparable<WaitListEntry> {

    private String csn;
    private String appointmentRequestId;
    private AutoWaitListAppointment currentAppointment;
    private AutoWaitListAppointment linkedAppointment;
    private OrganizationInfo organizationInfo;
    /**
     * Raw list of Offer objects, filled by parseXml or the Parcel constructor. Because it is
     * final, both paths append to this one list, and getOffers hands out this live instance.
     */
    private final ArrayList offers = new ArrayList(3);



    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();

        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
                switch (localName) {
                    case "csn":
                        csn = xpp.nextText();
                        break;

                    case "appointmentrequestid":
                        appointmentRequestId = xpp.nextText();
                        break;

                    case "currentappointment":
                        // A nil element leaves currentAppointment null; otherwise the nested
                        // parser is given the CurrentAppointment end tag.
                        if (!XmlUtils.isNil(xpp)) {
                            currentAppointment = new AutoWaitListAppointment();
                            currentAppointment.parseXml(xpp, "CurrentAppointment");
                        }
                        break;

                    case "linkedappointment":
                        if (!XmlUtils.isNil(xpp)) {
                            linkedAppointment = new AutoWaitListAppointment();
                            linkedAppointment.parseXml(xpp, "LinkedAppointment");
                        }
                        break;

                    case "offers":
                        // Add in the parents for each offer result.
                        for (Object o : XmlUtils.parseFromParser(xpp, "Offer", "Offers", Offer.class).getObjects()) {
                            // Each parsed Offer gets a reference back to this entry before it is
                            // added. Several Offers sections in one entry all append to the same
                            // list.
                            Offer offer = (Offer)o;
                            offer.setWaitListEntry(this);
                            offers.add(offer);
                        }
                        break;

                    case "orginfo":
                        if (!XmlUtils.isNil(xpp)) {
                            organizationInfo = new OrganizationInfo();
                            organizationInfo.parseXml(xpp, "orgInfo");
                        }
                        break;
                }
            }
            event = xpp.next();
        }

        // Runs after the loop, so an entry whose XML lacked orgInfo, or had it nil, still ends
        // with an OrganizationInfo.
        ensureOrganizationInfo();
    }

    /**
     * Supplies an organization with an empty name and isExternal false when none is set; existing
     * info is left as it is.
     */
    private void ensureOrganizationInfo() {
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
            organizationInfo.setOrganizationName("");
            organizationInfo.setIsExternal(false);
        }
    }

    // Only sort by the best offer.
    @Override
    public int compareTo(WaitListEntry rhs) {
        // Example: if this entry has no valid offer and rhs has one, the result is -1, so entries
        // without offers sort first; two entries without offers compare as 0. Both calls to
        // getBestOffer sort their entry's offers as a side effect.
        Offer rhsBestOffer = rhs.getBestOffer();
        Offer lhsBestOffer = getBestOffer();

        if (lhsBestOffer == null)
        {
            return rhsBestOffer == null ? 0 : -1; // This entry has no valid offers.
        }
        if (rhsBestOffer == null)
        {
            return 1; // The comparison entry has no valid offers.
        }
        return lhsBestOffer.compareTo(rhsBestOffer);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WaitListEntry)) {
            return false;
        }

        WaitListEntry rhs = (WaitListEntry) o;
        Object rhsBestOffer = rhs.getBestOffer();
        Object lhsBestOffer = this.getBestOffer();

        // Compares the best offers by reference, so two distinct entries are equal only when they share one
        // Offer instance; equal content is not enough.
        return this == rhs || rhsBestOffer != null &&
                lhsBestOffer != null &&
                rhsBestOffer == lhsBestOffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: csn, request id, current and linked
        // appointment, offers, then organization info. getOrganizationInfo fills in the
        // organization info first, so it is not written as null.
        dest.writeString(csn);
        dest.writeString(appointmentRequestId);
        dest.writeParcelable(currentAppointment, flags);
        dest.writeParcelable(linkedAppointment, flags);
        dest.writeTypedList(offers);
        dest.writeParcelable(getOrganizationInfo(), flags);
    }

    public WaitListEntry() {
    }

    public WaitListEntry(Parcel in) {
        csn = in.readString();
        appointmentRequestId = in.readString();
        currentAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        linkedAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        // readTypedList fills the existing final offers list using Offer.CREATOR.
        in.readTypedList(offers, Offer.CREATOR);
        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());

        // Offers read from the parcel get their back reference set to this new instance; null
        // entries are skipped.
        for (Object o : offers) {
            Offer offer = (Offer) o;
            if (offer != null) {
                offer.setWaitListEntry(this);
            }
        }
        ensureOrganizationInfo();
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };

    public String getAppointmentRequestId() {
        return appointmentRequestId;
    }

    public String getCsn() {
        return csn;
    }

    public AutoWaitListAppointment getCurrentAppointment() {
        return currentAppointment;
    }

    public AutoWaitListAppointment getLinkedAppointment() {
        return linkedAppointment;
    }

    public Offer getBestOffer() {
        // Sorts the stored offers list in place by Offer's natural order, so this method,
        // compareTo and equals all reorder what getOffers returns. It returns the first offer that
        // AppointmentDisplayManager.isOfferValid accepts, or null when the list is empty or no
        // offer is valid.
        List<Offer> avilableOffers = getOffers();
        Collections.sort(avilableOffers);

        for(Offer o : avilableOffers)
        {
            if(AppointmentDisplayManager.isOfferValid(o))
            {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this entry.
     */
    public ArrayList getOffers() {
        return offers;
    }

    public OrganizationInfo getOrganizationInfo() {
        ensureOrganizationInfo();
        return organizationInfo;
    }

    /**
     * True when no linked appointment was set, including when the LinkedAppointment element was
     * nil.
     */
    public boolean isWithoutLinkedAppointment() {
        return getLinkedAppointment() == null;
    }
}
