/*
 * Shows the wait-list card for one appointment and sends requests to join or leave the wait list.
 * The constructor fills header, message and button from the appointment's current state.
 * onWaitListButtonClicked and removeFromWaitList go through updateWaitList, which starts loading
 * and calls AppointmentService. On success it flips the stored appointment's onWaitList flag in
 * place and redraws the card; on failure it reports to WaitListCallbacks. canAutoWaitList is the
 * static test of whether the card applies to an appointment at all.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

public class WaitListViewModel extends FutureDetailItemViewModel {
    private WaitListCallbacks callbacks;

    private Appointment appointment;

    /**
     * Keeps the caller's appointment reference, which later success handlers change in place;
     * callbacks may be null.
     */
    WaitListViewModel(Appointment appointment, WaitListCallbacks callbacks) {
        this.callbacks = callbacks;
        this.appointment = appointment;

        populateWaitListItems(appointment);

        stopLoading();
        refreshView();
    }

    public interface WaitListCallbacks {
        void onWaitListError(WebServiceResult result);
        void onWaitListCleared();
        void onWaitListUpdated(WebServiceResult result);
    }

    private void updateWaitList(Appointment appt, AppointmentService.WaitListUpdateAction action) {
        startLoading();

        // The handlers update the appointment field, not appt; every caller in this class passes
        // that same field.
        AppointmentService.updateWaitList(appt, action, new AppointmentService.WaitListUpdateListener() {
            @Override
            public void onAddSuccess() {
                WaitListViewModel.this.stopLoading();
                appointment.setOnWaitList(true);
                refreshAppointment(WaitListViewModel.this, appointment);
            }

            @Override
            public void onRemoveSuccess() {
                WaitListViewModel.this.stopLoading();
                appointment.setOnWaitList(false);
                refreshAppointment(WaitListViewModel.this, appointment);
            }

            // A failed remove is reported through onWaitListUpdated, while a failed add (below)
            // goes to onWaitListError.
            @Override
            public void onRemoveFailure(WebServiceResult result) {
                WaitListViewModel.this.stopLoading();
                WaitListCallbacks cbs = getCallbacks(WaitListViewModel.this);

                if (cbs != null) {
                    cbs.onWaitListUpdated(result);
                }
            }

            @Override
            public void onAddFailure(WebServiceResult result) {
                WaitListViewModel.this.stopLoading();
                WaitListCallbacks cbs = getCallbacks(WaitListViewModel.this);

                if (cbs != null) {
                    cbs.onWaitListError(result);
                }
            }
        });
    }

    /**
     * The checks run in order and the first failing one decides the result: unsupported external
     * content, component appointments and upcoming ED visits are each rejected.
     */
    static boolean canAutoWaitList(Appointment appointment) {
        if (appointment.isExternal() && !ActivityUtils.isExternalContentSupported()) {
            return false;
        }

        if (appointment.hasComponentAppointments()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        WaitListEntry entry = appointment.getWaitListEntry();
        // An appointment with no wait-list entry has no offer, so it passes this step.
        Offer offer = entry == null ? null : entry.getBestOffer();

        // An active best offer hides the card.
        if (offer != null && offer.getStatus() == Offer.OfferStatus.Active) {
            return false;
        }

        // Both the AUTOWAITLIST and UPDATEWAITLIST security points are required, plus either
        // current membership or the ability to join.
        return (appointment.isOnWaitList() || appointment.canAddToWaitList()) && MyChartPerson.hasSecurityPoint("AUTOWAITLIST", WPUser.getCurrentPerson()) &&
                MyChartPerson.hasSecurityPoint("UPDATEWAITLIST", WPUser.getCurrentPerson());
    }

    /**
     * When the appointment is neither on the list nor able to join, no field is set and the card
     * keeps its previous texts and button.
     */
    private void populateWaitListItems(Appointment appointment) {
        if (appointment.isOnWaitList()) {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_on_waitlist_detail_header));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_on_waitlist_detail_message));
            setButton(new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_remove_from_wait_list_button_title), R.drawable.wp_icon_wait_list_remove));
        } else if (appointment.canAddToWaitList()) {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_off_waitlist_detail_header));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_off_waitlist_detail_message));
            setButton(new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_get_on_wait_list_button_title), R.drawable.wp_icon_wait_list_add));
        }
    }

    public void removeFromWaitList() {
        // An appointment with a blank contact serial number sends no request.
        if (StringUtils.isBlank(appointment.getContactSerialNumber())) {
            return;
        }

        updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
    }

    public void onWaitListButtonClicked() {
        // This feature gate applies only to the button path; removeFromWaitList does not check it.
        if (!WPUser.hasFeature(EpicServicesAvailable2014.AutoWaitList)) {
            return;
        }

        if (StringUtils.isBlank(appointment.getContactSerialNumber())) {
            return;
        }

        // When already on the list, a removal request is sent only if canAddToWaitList is true.
        // Otherwise onWaitListCleared is called with no service request.
        if (appointment.isOnWaitList()) {
            if (appointment.canAddToWaitList()) {
                updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
            } else {
                if (callbacks != null) {
                    callbacks.onWaitListCleared();
                }
            }
        } else {
            updateWaitList(appointment, AppointmentService.WaitListUpdateAction.ADD);
        }
    }

    /**
     * The anonymous listener in updateWaitList reads the callbacks through this helper.
     */
    private static WaitListCallbacks getCallbacks(WaitListViewModel viewModel) {
        return viewModel.callbacks;
    }

    private static void refreshAppointment(WaitListViewModel viewModel, Appointment appt){
        viewModel.populateWaitListItems(appt);
    }
}
