// The answer to the persistent tasks request: the patient's standing questionnaire tasks.
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPersistentTasksServiceResponse {
    @SerializedName("Tasks")
    private List<Task> _tasks;

    public List<Task> getTasks() {
        return _tasks;
    }
}
