package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Info on the viewing of a task instance.
 */
public class TaskInstanceLogInfo {

    public enum ViewedAction {
        /**
         * 21 is the action code sent in the Action field.
         */
        TASK_INSTANCE_VIEWED(21);

        private final int _value;
        private ViewedAction(int value) {
            this._value = value;
        }
        public int getIntegerValue() {
            return _value;
        }
    }

    @SerializedName(value="TaskID")
    private String _taskID;

    @SerializedName(value="TaskInstant")
    private String _taskInstant;

    @SerializedName(value="Action")
    private int _action;

    /**
     * The task ID is sent from the title of the task's details, which holds it (Task.buildDetails);
     * taskData must be set or this throws.
     */
    public TaskInstanceLogInfo(TaskInstance taskInstance, ViewedAction viewedAction) {
        this._taskID = taskInstance.getTaskData().getTitle();
        this._taskInstant = taskInstance.getTaskInstant();
        this._action = viewedAction.getIntegerValue();
    }
}
