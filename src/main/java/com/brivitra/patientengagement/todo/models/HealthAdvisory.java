/*
 * Holds a health maintenance topic as Gson fills it from the to-do service's JSON, including its
 * due, last-done and postponed dates and its submitted time. The status is kept as the server's
 * integer and mapped to HealthStatus each time getStatus is called. Unlike the Parcelable models
 * beside it, this class is not Parcelable, and it has only getters.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A health maintenance topic (health advisory) shown among the to-do items, as the to-do
 * service sends it.
 */
public class HealthAdvisory {

    /** Status of the topic; unmatched values read as UNKNOWN. */
    public enum HealthStatus {
        UNKNOWN(0), OVERDUE(1), DUE(2), DUE_SOON(3), POSTPONED(4), NOT_DUE(5), ADDRESSED(6), COMPLETED(7),
        AGED_OUT(8), EXCLUDED(9);

        private final int value;

        HealthStatus(int value) {
            this.value = value;
        }

        /**
         * Example: 3 gives DUE_SOON, while a value outside 0 to 9 gives UNKNOWN, the same as 0.
         */
        public static HealthStatus fromValue(int value) {
            for (HealthStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /** The time the patient submitted the topic as done; it may carry no date. */
    public static class SubmittedTime {
        @SerializedName("Date")
        private Date _date;

        /**
         * Call this before getDate, which returns null when the JSON had no date.
         */
        public boolean hasDate() {
            return _date != null;
        }

        public Date getDate() {
            return _date;
        }
    }

    @SerializedName("Name")
    private String _name;
    @SerializedName("Status")
    private int _status;
    @SerializedName("StatusText")
    private String _statusText;
    @SerializedName("CustomText")
    private String _customText;
    @SerializedName("DueDate")
    private Date _dueDate;
    @SerializedName("LastDoneDate")
    private Date _lastDoneDate;
    @SerializedName("PostponedUntil")
    private Date _postponedUntil;
    /**
     * Stays null when the JSON has no such key, so check it for null before calling hasDate.
     */
    @SerializedName("HealthMaintenanceSubmittedTime")
    private SubmittedTime _submittedTime;

    public String getName() {
        return _name;
    }

    public HealthStatus getStatus() {
        return HealthStatus.fromValue(_status);
    }

    public String getStatusText() {
        return _statusText;
    }

    public String getCustomText() {
        return _customText;
    }

    public Date getDueDate() {
        return _dueDate;
    }

    public Date getLastDoneDate() {
        return _lastDoneDate;
    }

    public Date getPostponedUntil() {
        return _postponedUntil;
    }

    public SubmittedTime getSubmittedTime() {
        return _submittedTime;
    }
}
