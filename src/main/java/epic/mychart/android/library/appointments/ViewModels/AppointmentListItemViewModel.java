// An appointment row of the appointment list: its texts, its actions, and the taps on it.
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Models.Appointment;

public class AppointmentListItemViewModel extends AppointmentBaseViewModel {

    public interface ItemListener {
        void onAppointmentSelected(Appointment appointment);

        void onAppointmentPressed(Appointment appointment);

        void onRefreshBanner(Appointment appointment);
    }

    private final ItemListener listener;
    public final AppointmentActionsViewModel actions;

    public AppointmentListItemViewModel(@NonNull Appointment appointment, ItemListener listener,
                                        AppointmentActionsViewModel.ActionsListener actionsListener) {
        super(appointment);
        this.listener = listener;
        actions = new AppointmentActionsViewModel(appointment, actionsListener);
    }

    /** A tap opens the appointment. */
    public void select() {
        if (listener != null) {
            listener.onAppointmentSelected(appointment);
        }
    }

    /** A long press opens the appointment's options (its notes). */
    public void press() {
        if (listener != null) {
            listener.onAppointmentPressed(appointment);
        }
    }

    /** An appointment from another organization names that organization. */
    public boolean isExternal() {
        return appointment.isExternal();
    }

    public void showOrganization() {
        if (listener != null) {
            listener.onRefreshBanner(appointment);
        }
    }
}
