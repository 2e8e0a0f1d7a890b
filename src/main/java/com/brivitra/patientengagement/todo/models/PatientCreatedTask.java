package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskBase;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A task the patient created, with its recurrence, as the to-do service sends it.
 */
public class PatientCreatedTask extends PatientCreatedTaskBase implements Cloneable {

    /** When in the day the task comes due. */
    public static class Schedule {
        @SerializedName("Time")
        private int _time;

        /** Seconds after midnight. */
        public int getTime() {
            return _time;
        }
    }

    @SerializedName("IsNonRecurring")
    private boolean _nonRecurring;
    @SerializedName("Recurrence")
    private FrequencyInfo _recurrence;
    @SerializedName("Schedule")
    private Schedule _schedule;
    @SerializedName("NextDueDate")
    private Date _nextDueDate;
    @SerializedName("Status")
    private int _status;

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

    /** The task's name is its title. */
    public String getName() {
        return getTitle();
    }

    public Schedule getSchedule() {
        return _schedule;
    }

    /** Null once the task has no more occurrences. */
    public Date getNextDueDate() {
        return _nextDueDate;
    }

    public void setStatus(int status) {
        _status = status;
    }

    /** A copy to edit; the schedule, recurrence and dates are shared with this task. */
    @Override
    public PatientCreatedTask clone() {
        try {
            return (PatientCreatedTask) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
