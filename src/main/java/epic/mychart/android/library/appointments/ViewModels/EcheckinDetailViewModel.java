// One eCheck-In row: the appointment's eCheck-In title and status, and the action its button
// starts (begin or continue eCheck-In, or review a completed one).
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

public class EcheckinDetailViewModel implements ItemsViewModelHost {

    public interface EcheckinEventListener {
        /** Start or continue eCheck-In for the appointment. */
        void onPrimaryActionTapped(Appointment appointment);

        /** Review the completed eCheck-In of the appointment. */
        void onSecondaryActionTapped(Appointment appointment);

        /** Leave eCheck-In of the appointment for later. */
        void onTertiaryActionTapped(Appointment appointment);

        /** The row stands for an appointment made of components, each checked in on its own. */
        void onEcheckinTappedWithCompositeAppointment(Appointment appointment);
    }

    public final PEChangeObservable<DisplayText> titleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<Appointment.ECheckInStatus> statusObservable = new PEChangeObservable<>(Appointment.ECheckInStatus.Unknown);

    private Appointment appointment;
    private EcheckinEventListener listener;

    public static boolean shouldDisplay(Appointment appointment) {
        return AppointmentDisplayManager.canCheckIn(appointment);
    }

    public static boolean isVisible(AppointmentState state) {
        return state.appointment != null && AppointmentDisplayManager.canCheckInAny(state.appointment);
    }

    public void setListener(EcheckinEventListener listener) {
        this.listener = listener;
    }

    public void setAppointment(final Appointment appointment) {
        this.appointment = appointment;
        titleObservable.setValue(new DisplayText.CallbackDisplayText(context -> AppointmentDisplayManager.getEcheckinTitle(context, appointment)));
        statusObservable.setValue(appointment.getECheckInStatus());
    }

    @Override
    public void updateBanner(AppointmentState state) {
        setAppointment(state.appointment);
    }

    @Override
    public void setCallbacks(Object listener) {
        this.listener = listener instanceof EcheckinEventListener ? (EcheckinEventListener) listener : null;
    }

    public void onActionTapped() {
        if (listener == null || appointment == null) {
            return;
        }
        if (appointment.hasComponentAppointments()) {
            listener.onEcheckinTappedWithCompositeAppointment(appointment);
        } else if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
            listener.onSecondaryActionTapped(appointment);
        } else {
            listener.onPrimaryActionTapped(appointment);
        }
    }

    public void onLaterTapped() {
        if (listener != null && appointment != null) {
            listener.onTertiaryActionTapped(appointment);
        }
    }
}
