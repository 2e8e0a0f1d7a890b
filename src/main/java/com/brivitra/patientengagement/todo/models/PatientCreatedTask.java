package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskBase;
import com.google.gson.annotations.SerializedName;

/**
 * A task the patient created, with its recurrence, as the to-do service sends it.
 */
public class PatientCreatedTask extends PatientCreatedTaskBase {

    @SerializedName("IsNonRecurring")
    private boolean _nonRecurring;
    @SerializedName("Recurrence")
    private FrequencyInfo _recurrence;

    /** A new task recurring as frequency gives. */
    public PatientCreatedTask(FrequencyInfo frequency) {
        _recurrence = frequency;
    }

    public boolean isNonRecurring() {
        return _nonRecurring;
    }

    public FrequencyInfo getRecurrence() {
        return _recurrence;
    }
}
