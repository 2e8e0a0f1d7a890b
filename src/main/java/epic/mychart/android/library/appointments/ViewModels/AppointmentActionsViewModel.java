// The actions an appointment row of the appointment list offers: eCheck-In, cancel, arrival and
// the appointment's own deep link.
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * Each can method decides whether an action is shown, and the matching action method forwards the
 * appointment to the listener. The class keeps no state beyond the appointment and the listener.
 */
public class AppointmentActionsViewModel {

    public interface ActionsListener {
        void onCheckInAppointment(Appointment appointment);

        void onCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType type);

        void onShowAppointmentDetails(Appointment appointment);

        void onAppointmentAction(Appointment appointment);
    }

    private final Appointment appointment;
    /**
     * May be null; every action then does nothing.
     */
    private final ActionsListener listener;

    public AppointmentActionsViewModel(@NonNull Appointment appointment, ActionsListener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }

    public boolean canCheckIn() {
        // True when the appointment itself can check in or when any of its child appointments can.
        return AppointmentDisplayManager.canCheckIn(appointment) || AppointmentDisplayManager.anyChildCanCheckIn(appointment);
    }

    public void checkIn() {
        if (listener != null) {
            listener.onCheckInAppointment(appointment);
        }
    }

    public boolean canCancel() {
        // Cancelling is offered for every cancellation type except NONE.
        return AppointmentService.getCancellationType(appointment) != AppointmentService.AppointmentCancellationType.NONE;
    }

    public void cancel() {
        if (listener != null) {
            // The type is worked out again at tap time and passed along, so the listener knows
            // which kind of cancellation to start.
            listener.onCancelAppointment(appointment, AppointmentService.getCancellationType(appointment));
        }
    }

    /** Arrival (telling the clinic the patient is here) is offered for the appointment. */
    public boolean canArrive() {
        return LocationUtil.isArrivalAvailable(appointment);
    }

    public void arrive() {
        if (listener != null) {
            // Arrival does not have its own callback; it opens the appointment's details through
            // onShowAppointmentDetails.
            listener.onShowAppointmentDetails(appointment);
        }
    }

    public boolean hasDeepLink() {
        // A null list and an empty list both mean there is no deep link.
        return appointment.getDeepLinks() != null && !appointment.getDeepLinks().isEmpty();
    }

    public void openDeepLink() {
        if (listener != null) {
            listener.onAppointmentAction(appointment);
        }
    }
}
