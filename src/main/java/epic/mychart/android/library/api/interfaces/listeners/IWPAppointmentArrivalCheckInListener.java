package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;

/**
 * Told when the arrival check-in workflow finishes or is cancelled.
 */
public interface IWPAppointmentArrivalCheckInListener {
    void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

    void didCancelCheckInWorkflow();
}
