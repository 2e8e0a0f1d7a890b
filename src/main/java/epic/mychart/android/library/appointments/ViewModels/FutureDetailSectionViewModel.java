// Base of a section of the future appointment details screen that shows a title and a detail line
// for the bound appointment; subclasses fill them from the appointment and answer taps.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public abstract class FutureDetailSectionViewModel extends FutureDetailItemViewModel implements DetailItemViewModelHost {
    protected Appointment appointment;
    protected Object listener;

    @Override
    public void setListener(Object listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(AppointmentEntry item) {
        appointment = item.appointment;
        if (appointment != null) {
            bindAppointment(appointment);
        }
    }

    protected abstract void bindAppointment(Appointment appointment);
}
