/*
 * Empty abstract base class that declares no state or behavior.
 */
package epic.mychart.android.library.appointments;

public abstract class AppointmentBase {
}
