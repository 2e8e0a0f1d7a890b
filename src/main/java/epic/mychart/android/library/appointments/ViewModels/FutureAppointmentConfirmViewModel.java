/*
 * Backs the confirmation panel on a future appointment's detail page. updateBanner stores the
 * appointment, checks canConfirm, then sets a confirm button and either the confirmed or the
 * not-confirmed text. A tap calls confirmAppointment, which shows the confirming text, sends the
 * request through AppointmentService, and on reply switches to the confirmed or not-confirmed
 * text. Header and message wording differ for appointments with multiple components, and a failure
 * is also reported to the ConfirmationListener if setCallbacks supplied one.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * FutureAppointmentConfirmViewModel houses the info the appointment detail info panel needs to display the confirmation info.
 */
public class FutureAppointmentConfirmViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {
    /**
     * Creates an instance of a FutureAppointmentConfirmViewModel
     */
    public FutureAppointmentConfirmViewModel() {
        super();
    }

    private Appointment appointment;
    private ConfirmationListener confirmationListener;

    @Override
    public void setCallbacks(Object callbacks) {
        // Callbacks of any other type are ignored, and any earlier listener is kept.
        if (callbacks instanceof ConfirmationListener) {
            this.confirmationListener = (ConfirmationListener) callbacks;
        }
    }

    /**
     * Checks to see if a visit can be confirmed
     * @param state The current appointment state for this visit
     */
    public static boolean canConfirm(AppointmentState state) {
        //User does not have the privilege to confirm appointments
        if (!MyChartPerson.hasSecurityPoint("APPTCONFIRM", WPUser.getCurrentPerson())) {
            return false;
        }

        // For actionable appointments, isAppointmentActionEnabled must also be true;
        // non-actionable appointments skip this check.
        if (state.appointment.isActionable()) {
            if (!ActivityUtils.isAppointmentActionEnabled()) {
                return false;
            }
        }

        Appointment.AppointmentConfirmStatus appointmentConfirmStatus = state.appointment.getConfirmStatus();

        // Confirmation is offered only when the status is known, and never
        // for surgery visits, visits with a cancel request sent or upcoming ED visits.
        if (appointmentConfirmStatus != Appointment.AppointmentConfirmStatus.Unknown) {
            if (state.appointment.isSurgeryVisit()) {
                return false;
            }

            if (state.appointment.isCancelRequestSent()) {
                return false;
            }

            return !state.appointment.isUpcomingED();
        }

        // An Unknown confirm status always ends here with false.
        return false;
    }

    @Override
    public void updateBanner(AppointmentState state) {
        // The appointment is stored even when the check fails; in that case no button or state
        // text is set here.
        appointment = state.appointment;
        if (!canConfirm(state)) {
            return;
        }

        resetState();
        setButton(new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_confirm_button_title), R.drawable.wp_icon_confirm));

        if (state.appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed) {
            setConfirmedState();
        } else {
            setNotConfirmedState();
        }
    }

    /**
     * Update state for when appointment is confirmed
     */
    @Override
    public void setConfirmedState() {
        // The superclass state is applied first, then the header and message are replaced with
        // wording for multiple components or a single visit; a null appointment gets the
        // single-visit wording.
        super.setConfirmedState();

        if (appointment != null && appointment.hasMultipleComponents()) {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_appointment_confirmation_multiple_item_confirmed_title));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_appointment_confirmation_item_confirmed_message_panels));
        } else {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_appointment_confirmation_item_confirmed_title));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_appointment_confirmation_item_confirmed_message));
        }
    }

    /**
     * Update state for when appointment is not confirmed
     */
    @Override
    public void setNotConfirmedState() {
        super.setNotConfirmedState();

        if (appointment != null && appointment.hasMultipleComponents()) {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_detail_title));
            setMessage(new DisplayText.StringTypeText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    /**
     * Update state for when appointment is confirming
     */
    @Override
    public void setConfirmingState() {
        // The confirming state reuses the not-confirmed wording; only the inherited state setter
        // differs.
        super.setConfirmingState();

        if (appointment != null && appointment.hasMultipleComponents()) {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_not_confirmed_detail_title));
            setMessage(new DisplayText.StringTypeText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    /**
     * Confirms the provided appointment
     */
    public void confirmAppointment() {
        // Does nothing until updateBanner has stored an appointment.
        if (appointment == null) {
            return;
        }

        // The confirming text is shown before the request is sent.
        setConfirmingState();

        final AppointmentService.ConfirmAppointmentListener listener = new AppointmentService.ConfirmAppointmentListener() {
            @Override
            public void onSuccess() {
                // On success the view state is updated, then the appointment's own status is set
                // to Confirmed, so a later updateBanner with this appointment shows the confirmed
                // text.
                resetState();
                setConfirmedState();
                appointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
            }

            @Override
            public void onFailure(WebServiceResult wsResult) {
                // On failure the text goes back to not confirmed and the appointment's status is
                // left as it was; the listener is copied to a local before the null check.
                resetState();
                setNotConfirmedState();
                ConfirmationListener callbacks = confirmationListener;
                if (callbacks != null) {
                    callbacks.onConfirmationFailed(wsResult, appointment);
                }
            }
        };

        AppointmentService.confirmAppointmentByVersion(appointment, listener);
    }

    /**
     * Interface for callbacks when performing the confirmation tasks
     */
    public interface ConfirmationListener {
        void onConfirmationFailed(WebServiceResult wsResult, Appointment appointment);
    }

    /**
     * A tap on the panel's button starts confirmation.
     */
    @Override
    public void onTapped() {
        confirmAppointment();
    }
}
