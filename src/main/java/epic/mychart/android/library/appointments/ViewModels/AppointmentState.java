// The appointment and device state that the Get Ready items read to decide what they show.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class AppointmentState {
    public final Appointment appointment;
    private final boolean hasLocationPermission;
    private final boolean bluetoothEnabled;

    public AppointmentState(Appointment appointment, boolean hasLocationPermission, boolean bluetoothEnabled) {
        this.appointment = appointment;
        this.hasLocationPermission = hasLocationPermission;
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }
}
