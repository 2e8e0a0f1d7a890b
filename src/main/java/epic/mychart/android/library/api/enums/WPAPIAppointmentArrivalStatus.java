package epic.mychart.android.library.api.enums;

/**
 * How an arrival check-in ended: the next step the server gives the patient (as
 * CheckInAppointmentResponse.ArrivalStatus reads it), or an error.
 */
public enum WPAPIAppointmentArrivalStatus {
    ERROR,
    /** Go to the front desk. */
    FRONT_DESK,
    /** Take a seat; the patient will be called. */
    SIT_DOWN,
    OTHER
}
