package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskBase;
import com.google.gson.annotations.SerializedName;

/**
 * A task the patient created, with its recurrence, as the to-do service sends it.
 */
public class PatientCreatedTask extends PatientCreatedTaskBase {

    /** How often a recurring task comes due. */
    public static class Recurrence {
        @SerializedName("IntervalInDays")
        private int _intervalInDays;

        public int getIntervalInDays() {
            return _intervalInDays;
        }
    }

    @SerializedName("IsNonRecurring")
    private boolean _nonRecurring;
    @SerializedName("Recurrence")
    private Recurrence _recurrence;

    public boolean isNonRecurring() {
        return _nonRecurring;
    }

    public Recurrence getRecurrence() {
        return _recurrence;
    }
}
