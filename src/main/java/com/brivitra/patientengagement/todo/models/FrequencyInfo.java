package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * How often a recurring patient-created task comes due; a new one has no interval yet.
 */
public class FrequencyInfo {
    @SerializedName("IntervalInDays")
    private int _intervalInDays;

    public int getIntervalInDays() {
        return _intervalInDays;
    }
}
