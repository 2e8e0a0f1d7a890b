package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the recent changes to the patient's to-do list as returned by the service under "Changes".
 */
public class GetToDoChangesServiceResponse {
    @SerializedName("Changes")
    private List<ToDoChange> _changes;

    public GetToDoChangesServiceResponse() {
        _changes = new ArrayList<>();
    }

    public List<ToDoChange> getChanges() {
        return _changes;
    }
}
