// Creates the To Do web services: loading the to-do list, its changes and persistent tasks, logging viewed task instances, refreshing tasks, marking a change as viewed, time zone and progress, listing, saving and deleting patient-created tasks.
package com.brivitra.patientengagement.todo.component;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

/**
 * Builds each To Do request as a WebService aimed at the user's web service base URL with the
 * request path appended; every public method shares createService for URL, headers, patient ID and
 * JSON processing, then adds its own parameters and returns the service.
 */
public class TaskServiceProvider {

    /**
     * Created on the first getInstance call and shared by later calls.
     */
    private static TaskServiceProvider instance;

    /**
     * Synchronized so two threads calling at once get the same instance.
     */
    public static synchronized TaskServiceProvider getInstance() {
        if (instance == null) {
            instance = new TaskServiceProvider();
        }
        return instance;
    }

    /**
     * Asks the server to refresh the patient's to-do items of the given encounter and filter type.
     */
    public IWebService<SingleWebServiceResponse> putTask(PatientContext patientContext, String encType, String filterType,
                                                         int todoCount, int changesCount) {
        // Write calls use the two-argument createService, whose response type is
        // SingleWebServiceResponse.
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/puttask");
        service.addParameter("EncType", encType);
        service.addParameter("FilterType", filterType);
        service.addParameter("ToDoCount", todoCount);
        service.addParameter("ChangesCount", changesCount);
        return service;
    }

    /**
     * Marks a to-do change as viewed (or not viewed).
     */
    public IWebService<SingleWebServiceResponse> updateChangeViewed(PatientContext patientContext, String changeDAT,
                                                                    String changeId, boolean viewed) {
        // The change is named by both its ChangeDAT and its ID; both strings are passed through
        // unchanged.
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/updatechangeviewed");
        service.addParameter("ChangeDAT", changeDAT);
        service.addParameter("ChangeID", changeId);
        service.addParameter("Viewed", viewed);
        return service;
    }

    public IWebService<SingleWebServiceResponse> putTimeZone(PatientContext patientContext, String timeZoneId) {
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/puttimezone");
        // The zone ID is sent as the caller gives it.
        service.addParameter("TimeZone", timeZoneId);
        return service;
    }

    public IWebService<GetProgressServiceResponse> getProgress(PatientContext patientContext, int days, String date) {
        WebService<GetProgressServiceResponse> service = createService(patientContext, "todo/getprogress", GetProgressServiceResponse.class);
        service.addParameter("Days", days);
        // Date is a string the caller formats; nothing here checks it.
        service.addParameter("Date", date);
        return service;
    }

    /**
     * Gets the patient's to-do items of the given kinds (ItemType values as strings).
     */
    public IWebService<GetToDoServiceResponse> getToDo(PatientContext patientContext, List<String> itemTypes) {
        WebService<GetToDoServiceResponse> service = createService(patientContext, "todo/gettodo", GetToDoServiceResponse.class);
        // The whole list goes out as one ItemTypes parameter.
        service.addParameter("ItemTypes", itemTypes);
        return service;
    }

    /**
     * Gets the recent changes to the patient's to-do list.
     */
    public IWebService<GetToDoChangesServiceResponse> getToDoChanges(PatientContext patientContext, int maxChanges, int days) {
        WebService<GetToDoChangesServiceResponse> service = createService(patientContext, "todo/gettodochanges", GetToDoChangesServiceResponse.class);
        // Both limits are sent as given, with no range check here.
        service.addParameter("MaxChanges", maxChanges);
        service.addParameter("Days", days);
        return service;
    }

    public IWebService<GetPersistentTasksServiceResponse> getPersistentTasks(PatientContext patientContext) {
        // No parameters of its own; PatientID comes from createService.
        return createService(patientContext, "todo/getpersistenttasks", GetPersistentTasksServiceResponse.class);
    }

    /**
     * Records that the patient saw these task instances.
     */
    public IWebService<SingleWebServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceLogInfo> logInfos) {
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/logtaskinstances");
        // The list goes out as one TaskInstances parameter.
        service.addParameter("TaskInstances", logInfos);
        return service;
    }

    public IWebService<GetPatientCreatedTasksServiceResponse> getPatientCreatedTasks(PatientContext patientContext) {
        // Like getPersistentTasks, only the parameters from createService are sent.
        return createService(patientContext, "todo/getpatientcreatedtasks", GetPatientCreatedTasksServiceResponse.class);
    }

    public IWebService<SingleWebServiceResponse> deletePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task) {
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/deletepatientcreatedtask");
        // Only the task ID is sent, so the task needs the ID the server gave it.
        service.addParameter("TaskID", task.getTaskId());
        return service;
    }

    /**
     * Saves a task the patient created: a new one, or the changes of one with a task ID.
     */
    public IWebService<SingleWebServiceResponse> savePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task) {
        // A null task ID picks the add path, any other the update path: a task with ID 12 goes to
        // updatepatientcreatedtask.
        WebService<SingleWebServiceResponse> service = createService(patientContext,
                task.getTaskId() == null ? "todo/addpatientcreatedtask" : "todo/updatepatientcreatedtask");
        // TaskID is added on both paths; for a new task its value is null.
        service.addParameter("TaskID", task.getTaskId());
        service.addParameter("Title", task.getTitle());
        service.addParameter("TaskDescription", task.getDescription());
        service.addParameter("Occurrences", task.getOccurrences());
        return service;
    }

    /**
     * Shorthand for calls whose reply is the plain SingleWebServiceResponse.
     */
    private WebService<SingleWebServiceResponse> createService(PatientContext patientContext, String path) {
        return createService(patientContext, path, SingleWebServiceResponse.class);
    }

    /**
     * Shared setup of every request: base URL, path, user agent, user and organization headers,
     * patient ID and JSON processors, in that order.
     */
    private <T> WebService<T> createService(PatientContext patientContext, String path, Class<T> responseType) {
        WebService<T> service = new WebService<>(true);
        // Prefer the user's own Interconnect URL; fall back to the default one when it is blank.
        String baseUrl = null;
        // A null context or user leaves the base URL null, so the fallback below applies.
        if (patientContext != null && patientContext.getUser() != null) {
            baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        // The base URL goes in as an already-encoded path, so its scheme and host pass through as
        // text.
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath(path);
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Without a user, no authorization, locale or device ID header is set.
        if (patientContext != null && patientContext.getUser() != null) {
            // The token is sent after a fixed scheme word in the Authorization header.
            service.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
        }
        // The website name header needs an organization in the context.
        if (patientContext != null && patientContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
        }
        // PatientID is added here for every call made with a patient, so the public methods never
        // add it themselves.
        if (patientContext != null && patientContext.getPatient() != null) {
            service.addParameter("PatientID", patientContext.getPatient().getIdentifier());
        }
        // Requests are written as JSON; the response processor gets the response class, so the
        // reply is parsed into that type, and also the patient context.
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseType, patientContext));
        return service;
    }
}
