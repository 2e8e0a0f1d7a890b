/*
 * Gson target for a change-action JSON object. toChangeAction turns the raw int type into a
 * ChangeActionType and builds the matching ChangeAction subclass from the fields that type uses.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for getting changeActionType and tasks in the Change Action
 */

public class ToDoChangeActionDummy {

    @SerializedName("ChangeActionType")
    private int _changeActionType;

    @SerializedName("TasksAdded")
    private List<Task> _tasksAdded;

    @SerializedName("ProviderContacted")
    private EscalationProvider _provider;

    @SerializedName("SingleRecipientInfoAvailable")
    private boolean _singleRecipientInfoAvailable;

    /**
     * @return ChangeAction object
     */
    public ChangeAction toChangeAction() {
        ChangeAction.ChangeActionType type = ChangeAction.ChangeActionType.fromInt(_changeActionType);
        // Only TASKS_ADDED_CHANGE and MESSAGE_SENT_CHANGE produce objects; any other type returns
        // null, which callers must handle.
        switch (type) {
            case TASKS_ADDED_CHANGE:
                return new ChangeTaskRef(type, _tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChange(type, _singleRecipientInfoAvailable, _provider);
            default:
                return null;
        }
    }
}
