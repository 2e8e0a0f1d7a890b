// The arrival (check-in) status card of an appointment: whether the patient may start arrival or
// has arrived, with taps passed on to its listener.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Holds the bound appointment and two observables for the view, and both are refreshed together by
 * update, from either the two-argument constructor or bindItem.
 */
public class CheckInStatusViewModel implements DetailItemViewModelHost {

    public interface CheckInStatusListener {
        /** The patient started checking in from the card. */
        void onAppointmentChanged(Appointment appointment);

        /** The card was tapped to open its appointment. */
        void onAppointmentSelected(Appointment appointment);
    }

    /**
     * These start at DEFAULT and false, and the no-argument constructor leaves them there until
     * bindItem supplies an appointment.
     */
    public final PEChangeObservable<Appointment.ArrivalStatus> arrivalStatusObservable = new PEChangeObservable<>(Appointment.ArrivalStatus.DEFAULT);
    public final PEChangeObservable<Boolean> canCheckInObservable = new PEChangeObservable<>(false);

    private Appointment appointment;
    private CheckInStatusListener listener;

    public CheckInStatusViewModel() {
    }

    public CheckInStatusViewModel(Appointment appointment, CheckInStatusListener listener) {
        this.listener = listener;
        // The listener is stored before update runs. update reads the appointment at once, so
        // passing a null appointment here throws a NullPointerException.
        update(appointment);
    }

    public static boolean shouldShowCheckInStatus(Appointment appointment) {
        return AppointmentDisplayManager.hasArrivalInfo(appointment);
    }

    @Override
    public void bindItem(AppointmentEntry item) {
        update(item.appointment);
    }

    @Override
    public void setListener(Object listener) {
        // A listener of any other type clears the stored one, and later taps are then ignored.
        this.listener = listener instanceof CheckInStatusListener ? (CheckInStatusListener) listener : null;
    }

    public void onCheckInTapped() {
        // A tap before any appointment is bound, or with no listener, does nothing.
        if (listener != null && appointment != null) {
            listener.onAppointmentChanged(appointment);
        }
    }

    public void onStatusTapped() {
        if (listener != null && appointment != null) {
            listener.onAppointmentSelected(appointment);
        }
    }

    private void update(Appointment appointment) {
        this.appointment = appointment;
        arrivalStatusObservable.setValue(appointment.getArrivalStatus());
        // Check-in is offered only when the appointment allows patient-started arrival and its
        // arrival status is still DEFAULT. For example, an allowed appointment whose status is
        // anything other than DEFAULT shows no check-in action.
        canCheckInObservable.setValue(appointment.isUserInitiatedArrivalAllowed()
                && appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT);
    }
}
