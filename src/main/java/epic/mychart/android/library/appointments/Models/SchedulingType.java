// How the user may schedule an appointment: not at all, or on the web scheduling screens.
package epic.mychart.android.library.appointments.Models;

public enum SchedulingType {
    UNALLOWED,
    WEB
}
