// The section of the appointment list that shows the wait list entries holding a valid offer of
// an earlier appointment, with buttons to accept or decline it.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one WaitListOfferViewModel per entry whose offer is usable and passes itself as the offer
 * listener, so accept and decline come back here and go on to the OffersListener.
 */
public class WaitListOffersViewModel extends BaseListViewModel.MultiListViewModel implements WaitListOfferViewModel.WaitListOfferListener {

    public interface OffersListener {
        void onOfferSelected(Appointment appointment);

        /** The offer is accepted. */
        void onWaitListEntrySelected(WaitListEntry entry);

        /** The offer is declined. */
        void onWaitListEntryAction(WaitListEntry entry);
    }

    /**
     * Null when the selection listener is not an OffersListener; every callback then does nothing.
     */
    private OffersListener listener;

    public WaitListOffersViewModel() {
    }

    @Override
    public void onSelectionChanged(Object selectionListener) {
        listener = selectionListener instanceof OffersListener ? (OffersListener) selectionListener : null;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the service reports the auto wait list as available, whatever items
        // the section holds.
        return AppointmentService.isAutoWaitListAvailable();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_appointment_list_section_offers);
    }

    @Override
    public void updateGroups(List withinWindow, List afterWindow, List waitListEntries, List organizations, List inProgress) {
        List items = new ArrayList();
        if (waitListEntries != null) {
            for (Object item : waitListEntries) {
                WaitListEntry entry = (WaitListEntry) item;
                Offer offer = entry.getBestOffer();
                // The best offer needs an appointment and must pass the display manager's validity
                // check; an entry failing either is left out.
                if (offer != null && offer.getAppointment() != null && AppointmentDisplayManager.isOfferValid(offer)) {
                    items.add(new WaitListOfferViewModel(entry, this));
                }
            }
        }
        itemsObservable.setItems(items);
    }

    /**
     * The entry whose best offer is the given appointment, or null.
     */
    public WaitListEntry findWaitListEntry(Appointment appointment) {
        // Searches only the current items, so entries dropped in updateGroups are never found;
        // each item is cast to WaitListOfferViewModel.
        for (Object item : itemsObservable.getItems()) {
            WaitListEntry entry = ((WaitListOfferViewModel) item).getWaitListEntry();
            Offer offer = entry.getBestOffer();
            // Matches by CSN: a null appointment or a null offered CSN never matches, and when two
            // entries offer the same CSN the first in list order wins.
            if (offer != null && offer.getAppointment() != null && appointment != null
                    && offer.getAppointment().getCsn() != null && offer.getAppointment().getCsn().equals(appointment.getCsn())) {
                return entry;
            }
        }
        return null;
    }

    /** The tap on an offer opens the offered appointment. */
    public void selectOffer(WaitListOfferViewModel item) {
        // Reads the best offer again at tap time, so it reflects the entry as it is then.
        Offer offer = item.getWaitListEntry().getBestOffer();
        if (listener != null && offer != null && offer.getAppointment() != null) {
            listener.onOfferSelected(offer.getAppointment());
        }
    }

    @Override
    public void onOfferAccepted(WaitListEntry entry) {
        if (listener != null) {
            // Accept goes to onWaitListEntrySelected and decline to onWaitListEntryAction; the
            // callback names alone do not show this mapping.
            listener.onWaitListEntrySelected(entry);
        }
    }

    @Override
    public void onOfferDeclined(WaitListEntry entry) {
        if (listener != null) {
            listener.onWaitListEntryAction(entry);
        }
    }
}
