/*
 * Declares one factory method per To Do server operation. Each method takes the patient context as
 * its first argument and returns an IWebService. Callers depend only on this interface, and
 * implementations decide how each request is built.
 */
package com.brivitra.patientengagement.todo.component;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.HashMap;
import java.util.List;

/**
 * Creates the web services of the To Do component.
 */
public interface ToDoWebServiceProvider {

    /**
     * The useProxy flag is passed straight to the implementation; this interface gives it no
     * meaning.
     */
    IWebService getTasks(@NonNull PatientContext patientContext, boolean useProxy);

    IWebService getTaskSummary(@NonNull PatientContext patientContext);

    IWebService getOverdueTasks(@NonNull PatientContext patientContext);

    IWebService getNotificationSettings(@NonNull PatientContext patientContext);

    /**
     * Besides the context, it needs a legacy patient ID and a user ID, plus a day offset and a day
     * count that select the history window.
     */
    IWebService getTaskHistory(@NonNull PatientContext patientContext, @NonNull String legacyPatientID, @NonNull String givenUserID, int offsetDays, int countDays);

    IWebService getTaskDetails(@NonNull PatientContext patientContext, @NonNull String taskID);

    IWebService getTasksForIds(@NonNull PatientContext patientContext, @NonNull List<String> taskIDs);

    IWebService getChanges(@NonNull PatientContext patientContext);

    IWebService getTaskTypes(@NonNull PatientContext patientContext);

    /**
     * The positions are plain ints, and this interface puts no range check on them.
     */
    IWebService moveTask(@NonNull PatientContext patientContext, int fromPosition, int toPosition);

    IWebService sendTaskResponse(@NonNull PatientContext patientContext, @NonNull String id, @NonNull String response);

    /**
     * Unlike most methods here, the option value comes before the task ID.
     */
    IWebService setTaskOption(@NonNull PatientContext patientContext, int option, @NonNull String id);

    IWebService setOptions(@NonNull PatientContext patientContext, @NonNull List<String> option);

    /**
     * Each list entry is one string-to-string map of appointment detail for an existing task.
     */
    IWebService updateFDIAppointmentTasks(@NonNull PatientContext patientContext, @NonNull List<HashMap<String, String>> existingTasksWithFDIAppointmentDetail);


    IWebService updatePatientCreatedTask(@NonNull PatientContext patientContext, PatientCreatedTask changedTask);

    IWebService addPatientCreatedTask(@NonNull PatientContext patientContext, PatientCreatedTask task);

    IWebService setTaskTypeEnabled(@NonNull PatientContext patientContext, String legacyPatientId, String taskTypeId, boolean enabled);
    IWebService updateNotificationSettings(@NonNull PatientContext patientContext, boolean enablePush, boolean enableEmail,
                  final String doNotDisturb, NotificationSetting notificationSetting);

}
