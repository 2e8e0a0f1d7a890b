// Creates the To Do web services the component API runs: refreshing the patient's to-do list and marking a change as viewed.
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
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

public class TaskServiceProvider {

    private static TaskServiceProvider instance;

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
        WebService<SingleWebServiceResponse> service = createService(patientContext, "todo/updatechangeviewed");
        service.addParameter("ChangeDAT", changeDAT);
        service.addParameter("ChangeID", changeId);
        service.addParameter("Viewed", viewed);
        return service;
    }

    private WebService<SingleWebServiceResponse> createService(PatientContext patientContext, String path) {
        WebService<SingleWebServiceResponse> service = new WebService<>(true);
        // Prefer the user's own Interconnect URL; fall back to the default one when it is blank.
        String baseUrl = null;
        if (patientContext != null && patientContext.getUser() != null) {
            baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath(path);
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        if (patientContext != null && patientContext.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
        }
        if (patientContext != null && patientContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
        }
        if (patientContext != null && patientContext.getPatient() != null) {
            service.addParameter("PatientID", patientContext.getPatient().getIdentifier());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
        return service;
    }
}
