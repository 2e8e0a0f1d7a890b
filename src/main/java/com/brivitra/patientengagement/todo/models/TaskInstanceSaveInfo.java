/*
 * Receives the server's reply after saving a task instance: a status code, the task id and
 * instant, a success flag and an education point status. Gson fills it through the no-arg
 * constructor.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class to hold data in the response after attempting to save a task instance.
 */

public class TaskInstanceSaveInfo {

    @SerializedName("Status")
    private long _status;

    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    /**
     * The success flag is separate from _status, so a caller checks isSuccess before trusting the
     * other fields.
     */
    @SerializedName("Success")
    private boolean _success;
    public boolean isSuccess() {
        return _success;
    }

    @SerializedName("EducationPointStatus")
    private int _educationPointStatus;

    public long getStatus() {
        return _status;
    }

    public void setStatus(long status) {
        this._status = status;
    }

    public void setTaskID(String taskID) {
        this._taskID = taskID;
    }

    public String getTaskID() {
        return _taskID;
    }

    public void setTaskInstant(String instant) {
        this._taskInstant = instant;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    public TaskInstanceSaveInfo() {}
}
