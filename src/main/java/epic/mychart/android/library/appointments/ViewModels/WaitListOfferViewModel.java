package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * View model for wait list offer page.
 */
public class WaitListOfferViewModel implements ViewModelMarker {

    private final WaitListEntry waitListEntry;
    private WaitListOfferListener listener;
    private WaitListOfferItem offerViewModel;

    /**
     * Creates an instance of the WaitListOfferViewModel class.
     *
     * @param entry    The wait list entry associated with this offer.
     * @param listener The callback for any action taken on the entry.
     */
    public WaitListOfferViewModel(WaitListEntry entry, WaitListOfferListener listener) {
        waitListEntry = entry;
        this.listener = listener;

        // With no best offer, or an offer with no appointment, the offer item stays null and the
        // text getters return empty or null.
        Offer offer = entry.getBestOffer();

        if (offer != null) {
            AutoWaitListAppointment offeredAppt = offer.getAppointment();

            if (offeredAppt != null) {
                // The offered appointment is wrapped with false as its second argument.
                WaitListOfferItem offerViewModel = new WaitListOfferItem(offeredAppt, false);
                setOfferViewModel(offerViewModel);
            }
        }
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    /**
     * Gets the view model for the offered appointment for this wait list entry.
     *
     * @return The view model for the offered appointment.
     */
    public WaitListOfferItem getOfferViewModel() {
        return offerViewModel;
    }

    /**
     * Sets the view model for the offered appointment for this wait list entry.
     *
     * @param offerViewModel The view model for the offered appointment.
     */
    public void setOfferViewModel(WaitListOfferItem offerViewModel) {
        this.offerViewModel = offerViewModel;
    }

    /**
     * Acts as a callback for when the user taps the Accept button.
     */
    public void acceptOffer() {
        if (listener == null) {
            return;
        }

        listener.onOfferAccepted(waitListEntry);
    }

    /**
     * Acts as a callback for when the user taps the Decline button.
     */
    public void declineOffer() {
        if (listener == null) {
            return;
        }

        listener.onOfferDeclined(waitListEntry);
    }

    /**
     * Gets a short description of the given offer to be shown on the wait list offer card.
     *
     * @return A short description of the offer.
     */
    public String getOfferDateText(Context context) {
        Offer offer = waitListEntry.getBestOffer();

        if (offer == null) {
            return null;
        }

        Date date = offer.getOfferDate();

        // A missing offer date falls back to the current time.
        if (date == null) {
            date = new Date();
        }

        return AppointmentDisplayManager.getFastPassOfferText(context, date, false);
    }

    /**
     * Gets a description of the provided appointment to be shown on the wait list offer card.
     *
     * @return The description of the offered appointment.
     */
    public String getAppointmentDescription(Context context) {
        // Returns an empty string instead of null so the card can always show the text.
        if (offerViewModel == null) {
            return "";
        }
        return AppointmentDisplayManager.buildCardDescription(context, offerViewModel);
    }

    /**
     * Gets the text for the accept button.
     *
     * @param context The context to get resources from.
     */
    public String getAcceptText(final Context context) {
        if (offerViewModel == null) {
            return "";
        }

        String offerType = "";
        String providerName = "";
        String deptName = "";

        // Null or empty values become empty strings so the format arguments are never null.
        if (!StringUtils.isNullOrEmpty(offerViewModel.getOfferTypeText(context))) {
            offerType = offerViewModel.getOfferTypeText(context);
        }

        if (!StringUtils.isNullOrEmpty(offerViewModel.getProviderName(context))) {
            providerName = offerViewModel.getProviderName(context);
        }

        if (!StringUtils.isNullOrEmpty(offerViewModel.getDepartmentName(context))) {
            deptName = offerViewModel.getDepartmentName(context);
        }

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_accept_button, offerType, providerName, deptName);
    }

    /**
     * Gets the text for the decline button.
     *
     * @param context The context to get resources from.
     */
    public String getDeclineText(final Context context) {
        if (offerViewModel == null) {
            return "";
        }

        String offerType = "";
        String providerName = "";
        String deptName = "";

        if (!StringUtils.isNullOrEmpty(offerViewModel.getOfferTypeText(context))) {
            offerType = offerViewModel.getOfferTypeText(context);
        }

        if (!StringUtils.isNullOrEmpty(offerViewModel.getProviderName(context))) {
            providerName = offerViewModel.getProviderName(context);
        }

        if (!StringUtils.isNullOrEmpty(offerViewModel.getDepartmentName(context))) {
            deptName = offerViewModel.getDepartmentName(context);
        }

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_decline_button, offerType, providerName, deptName);
    }

    public interface WaitListOfferListener {

        /**
         * Called when a user has decided on a wait list offer they want to accept.
         *
         * @param entry The wait list entry for the offer accepted.
         */
        void onOfferAccepted(WaitListEntry entry);

        /**
         * Called when a user has decided on a wait list offer they want to decline.
         *
         * @param entry The wait list entry for the offer declined.
         */
        void onOfferDeclined(WaitListEntry entry);
    }
}
