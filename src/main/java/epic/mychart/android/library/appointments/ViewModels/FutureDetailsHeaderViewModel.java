// The header of the future appointment details screen: the visit's title and its status.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class FutureDetailsHeaderViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null;
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(appointment.getVisitTitle());
        setMessage(appointment.getStatusDisplay());
    }
}
