/*
 * Builds, without sending, web service requests for two audit calls. Both public methods get a
 * base request from createUserService, then add their own named parameters and hand the unsent
 * service back for the caller to run. createUserService picks the user's web service URL or the
 * default one, appends the route, and sets the user agent and JSON request and response
 * processors. It adds user and organization headers only when those are present. One shared
 * instance is made on the first getInstance call.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * The audit web services of the organization's server: feature usage and audit log entries, in
 * the form of the SDK's other generated web service APIs.
 */
public class GeneratedAuditWebServiceAPI {

    /**
     * Stays null until getInstance first runs, then holds that one instance for the process.
     */
    private static GeneratedAuditWebServiceAPI instance;

    @NonNull
    public static GeneratedAuditWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new GeneratedAuditWebServiceAPI();
        }
        return instance;
    }

    /**
     * Logs that the user used a feature, with optional details.
     */
    @NonNull
    public WebService<EmptyResponse> logFeatureUsage(@Nullable UserContext userContext, int featureId, @Nullable List details) {
        WebService<EmptyResponse> service = createUserService(userContext, "Audit/LogFeatureUsage");
        // Details is passed as given, null included; the list is untyped, so its element form is
        // left to the request processor.
        service.addParameter("FeatureID", featureId);
        service.addParameter("Details", details);
        return service;
    }

    /**
     * Adds entries to the server's audit log.
     */
    @NonNull
    public WebService<EmptyResponse> addAuditLogEntries(@Nullable UserContext userContext, @Nullable List<AuditUtil.E1MAuditLogEntry> entries) {
        WebService<EmptyResponse> service = createUserService(userContext, "Audit/AddAuditLogEntries");
        service.addParameter("Entries", entries);
        return service;
    }

    /**
     * Returns a request with URL, headers and processors set but no parameters; callers add those
     * before running it.
     */
    @NonNull
    private WebService<EmptyResponse> createUserService(@Nullable UserContext userContext, @NonNull String path) {
        // Audit entries are sent in the background, beside the user's other requests.
        WebService<EmptyResponse> service = new WebService<>(true);
        service.setBackgroundRequest(true);

        // Prefer the user's own Interconnect URL; fall back to the default one when it is blank.
        String baseUrl = null;
        if (userContext != null && userContext.getUser() != null) {
            baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath(path);
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        // Without a user context or user, no authorization, locale or device header is sent.
        if (userContext != null && userContext.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        }
        if (userContext != null && userContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        }

        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The user context is passed on to the response processor, which reads the reply as an
        // EmptyResponse.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, userContext));
        return service;
    }
}
