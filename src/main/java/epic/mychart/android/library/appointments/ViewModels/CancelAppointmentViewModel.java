// The callbacks the cancel and reschedule actions of a future appointment send to the screen.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

public final class CancelAppointmentViewModel {
    private CancelAppointmentViewModel() {
    }

    public interface Listener {
        void onDirectCancel(Appointment appointment);
        void onReschedule(Appointment appointment);
        void onRequestCancel(Appointment appointment);
        void onCallCancel(Appointment appointment);
        void onNoCancel(Appointment appointment);
        void onCancelInfo(DisplayText errorText);
        void onCancelConfirm(Appointment appointment);
    }
}
