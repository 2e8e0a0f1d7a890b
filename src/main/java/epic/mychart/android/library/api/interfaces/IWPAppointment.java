/*
 * Read-only view of a monitored appointment: its identifier, patient, start, display and
 * arrival-window times, and how arrival is detected; only getters are declared.
 */
package epic.mychart.android.library.api.interfaces;

import java.util.Date;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;

/**
 * An appointment monitored for the patient's arrival.
 */
public interface IWPAppointment {
    String getCsn();

    IWPPatient getPatient();

    Date getAppointmentStartTime();

    Date getDisplayTime();

    Date getArrivalWindowStartTime();

    WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism();
}
