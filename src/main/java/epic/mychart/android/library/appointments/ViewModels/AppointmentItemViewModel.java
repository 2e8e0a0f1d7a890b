package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * View model for Appointment item in a list
 */
public class AppointmentItemViewModel extends AppointmentBaseViewModel {
    /**
     * Adds nothing beyond the base view model for list items.
     */
    public AppointmentItemViewModel(Appointment appointment) {
        super(appointment);
    }
}
