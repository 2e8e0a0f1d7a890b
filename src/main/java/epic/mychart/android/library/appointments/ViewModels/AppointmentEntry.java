// An appointment with the device's location state, bound to each future appointment details section.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class AppointmentEntry {
    public final Appointment appointment;
    public final boolean hasLocationPermission;
    public final boolean isLocationEnabled;

    public AppointmentEntry(Appointment appointment, boolean hasLocationPermission, boolean isLocationEnabled) {
        this.appointment = appointment;
        this.hasLocationPermission = hasLocationPermission;
        this.isLocationEnabled = isLocationEnabled;
    }
}
