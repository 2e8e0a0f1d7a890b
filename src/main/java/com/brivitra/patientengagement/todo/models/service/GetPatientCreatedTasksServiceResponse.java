/*
 * Holds the list of patient-created tasks that Gson fills from the service's "Tasks" field.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-populated response listing the tasks the patient created.
 */
public class GetPatientCreatedTasksServiceResponse {
    @SerializedName("Tasks")
    private List<PatientCreatedTask> _tasks;

    /**
     * Gives null rather than an empty list when the response had no "Tasks" field.
     */
    public List<PatientCreatedTask> getTasks() {
        return _tasks;
    }
}
