package epic.mychart.android.library.api.alerts;

/**
 * An alert of upcoming appointments.
 */
public interface IWPUpcomingAppointmentsAlert extends IWPAlert {
}
