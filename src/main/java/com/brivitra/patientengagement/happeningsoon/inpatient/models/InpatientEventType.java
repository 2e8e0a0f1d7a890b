// The kinds of events on a hospital stay's schedule; each kind opens its own details.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

public enum InpatientEventType {
    APPOINTMENT,
    /** An appointment with nothing more to load than the event itself. */
    HOV_APPOINTMENT,
    SURGERY,
    TASK,
    USER_EVENT
}
