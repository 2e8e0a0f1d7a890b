// The card of an active wait list offer for an earlier time; a tap hands the wait list entry to the
// screen, which shows the offer.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;

public class LinkedOfferViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        if (entry.appointment == null) {
            return false;
        }
        WaitListEntry waitListEntry = entry.appointment.getWaitListEntry();
        // Only the entry's best offer is checked, so other offers on the same entry never make the
        // card visible. A missing wait list entry or best offer hides it.
        Offer offer = waitListEntry == null ? null : waitListEntry.getBestOffer();
        return offer != null && offer.getStatus() == Offer.OfferStatus.Active;
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        // The title and detail are fixed texts and do not depend on the offer's contents.
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_offer_title));
        setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_offer_detail));
    }

    @Override
    public void onTapped() {
        // The tap passes the whole wait list entry, not the offer, and only to a listener that
        // implements TimeAndWaitListViewModel.Listener. Any other listener, or no bound
        // appointment, makes the tap do nothing.
        if (appointment != null && listener instanceof TimeAndWaitListViewModel.Listener) {
            ((TimeAndWaitListViewModel.Listener) listener).onWaitListEntry(appointment.getWaitListEntry());
        }
    }
}
