package epic.mychart.android.library.api.interfaces.listeners;

/**
 * The host app's listener for a patient's arrival at a monitored appointment, set through
 * WPAPIApplication.setAppointmentArrivalListener. The library declares no callback on it yet.
 */
public interface IWPMonitoredAppointmentArrivalListener {
}
