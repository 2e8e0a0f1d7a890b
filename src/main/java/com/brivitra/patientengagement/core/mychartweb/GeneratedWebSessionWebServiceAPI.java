/*
 * Builds the web service objects for the two web-session calls, GetLoginToken and GetMyChartUrl,
 * and returns them to the caller configured but not yet run. Each public method picks a relative
 * path, which the patient variants prefix with the patient index. It then calls createService to
 * set the URL, user agent, headers and JSON processors from the given context, and adds the
 * request parameters. The login-token calls send every field the URL calls send, plus three more.
 * The class keeps no state of its own, so one instance can serve any number of calls.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web-session web services sent to the organization's Interconnect server, in the form of the
 * SDK's other generated web service APIs: GetLoginToken and GetMyChartUrl, for a patient, an
 * organization or a user.
 */
public class GeneratedWebSessionWebServiceAPI implements IWebSessionWebServiceAPI {

    /**
     * Relative paths, appended to the Interconnect base URL that createService picks; the patient
     * methods may put a patient index in front of them.
     */
    private static final String LOGIN_TOKEN_PATH = "WebSession/GetLoginToken";
    private static final String MYCHART_URL_PATH = "WebSession/GetMyChartUrl";

    /**
     * Returns a new instance on each call; since the class has only static constants, instances
     * are interchangeable.
     */
    @NonNull
    public static IWebSessionWebServiceAPI create() {
        return new GeneratedWebSessionWebServiceAPI();
    }

    /**
     * Because PatientContext is passed where an OrganizationContext is expected, createService
     * tries the patient's own Interconnect URL first. With a patient index of 3 the path becomes
     * "3/WebSession/GetLoginToken".
     */
    @NonNull
    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForPatient(@Nullable PatientContext patientContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet) {
        WebService<GetLoginTokenResponse> service = createService(patientContext, patientPath(patientContext, LOGIN_TOKEN_PATH),
                GetLoginTokenResponse.class);
        addLoginTokenParameters(service, target, parameters, accessType, websiteName, isExternal, organizationId, isOrganizationFlagSet);
        return service;
    }

    /**
     * No patient index prefix here; createService signs the request with the first of the
     * organization context's users, if it has any, and the response processor gets no user
     * context.
     */
    @NonNull
    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForOrganization(@Nullable OrganizationContext organizationContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet) {
        WebService<GetLoginTokenResponse> service = createService(organizationContext, LOGIN_TOKEN_PATH, GetLoginTokenResponse.class);
        addLoginTokenParameters(service, target, parameters, accessType, websiteName, isExternal, organizationId, isOrganizationFlagSet);
        return service;
    }

    /**
     * The user context's own user signs the request, and only this variant and
     * getMyChartUrlForUser hand that user context to the JSON response processor.
     */
    @NonNull
    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForUser(@Nullable UserContext userContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet) {
        WebService<GetLoginTokenResponse> service = createService(userContext, LOGIN_TOKEN_PATH, GetLoginTokenResponse.class);
        addLoginTokenParameters(service, target, parameters, accessType, websiteName, isExternal, organizationId, isOrganizationFlagSet);
        return service;
    }

    /**
     * Same routing as getLoginTokenForPatient: the patient index prefixes the path and the
     * patient's URL is preferred as the base.
     */
    @NonNull
    @Override
    public IWebService<GetMyChartUrlResponse> getMyChartUrlForPatient(@Nullable PatientContext patientContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters) {
        WebService<GetMyChartUrlResponse> service = createService(patientContext, patientPath(patientContext, MYCHART_URL_PATH),
                GetMyChartUrlResponse.class);
        addMyChartUrlParameters(service, target, websiteName, accessType, parameters);
        return service;
    }

    @NonNull
    @Override
    public IWebService<GetMyChartUrlResponse> getMyChartUrlForOrganization(@Nullable OrganizationContext organizationContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters) {
        WebService<GetMyChartUrlResponse> service = createService(organizationContext, MYCHART_URL_PATH, GetMyChartUrlResponse.class);
        addMyChartUrlParameters(service, target, websiteName, accessType, parameters);
        return service;
    }

    @NonNull
    @Override
    public IWebService<GetMyChartUrlResponse> getMyChartUrlForUser(@Nullable UserContext userContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters) {
        WebService<GetMyChartUrlResponse> service = createService(userContext, MYCHART_URL_PATH, GetMyChartUrlResponse.class);
        addMyChartUrlParameters(service, target, websiteName, accessType, parameters);
        return service;
    }

    /**
     * Starts from the same four fields as a GetMyChartUrl request and adds the external flag,
     * organization ID and organization flag, so a field added to addMyChartUrlParameters reaches
     * both calls.
     */
    private static void addLoginTokenParameters(@NonNull WebService<?> service, @Nullable String target, @Nullable List<Parameter> parameters,
            @NonNull String accessType, @NonNull String websiteName, boolean isExternal, @NonNull String organizationId,
            boolean isOrganizationFlagSet) {
        addMyChartUrlParameters(service, target, websiteName, accessType, parameters);
        service.addParameter("IsExternal", isExternal);
        service.addParameter("OrganizationID", organizationId);
        service.addParameter("IsOrganizationFlagSet", isOrganizationFlagSet);
    }

    private static void addMyChartUrlParameters(@NonNull WebService<?> service, @Nullable String target, @NonNull String websiteName,
            @NonNull String accessType, @Nullable List<Parameter> parameters) {
        // Target is added even when null; what the service does with a null value is left to
        // WebService.
        service.addParameter("Target", target);
        service.addParameter("WebsiteName", websiteName);
        service.addParameter("AccessType", accessType);
        // Parameters is always sent, as an empty list when the caller passed null. Null entries
        // are skipped, and each remaining one becomes a Name/Value map whose LinkedHashMap keeps
        // Name first. For example, [p1, null] yields one map.
        List<Map<String, String>> urlParameters = new ArrayList<>();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (parameter == null) {
                    continue;
                }
                Map<String, String> urlParameter = new LinkedHashMap<>();
                urlParameter.put("Name", parameter.getName());
                urlParameter.put("Value", parameter.getValue());
                urlParameters.add(urlParameter);
            }
        }
        service.addParameter("Parameters", urlParameters);
    }

    /**
     * The patient's path: the patient index, when the patient has one, goes before the path.
     */
    @NonNull
    private static String patientPath(@Nullable PatientContext patientContext, @NonNull String path) {
        // Only a patient implementing IPEPatientIndex gets a prefix; a null context, a null
        // patient or any other patient type leaves the path as given.
        if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            return ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "/" + path;
        }
        return path;
    }

    @NonNull
    private static <T> WebService<T> createService(@Nullable OrganizationContext context, @NonNull String path, @NonNull Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);

        // Picks the signing user: a UserContext's own user, else the first user in the context's
        // list, else none. With no user, the authorization, locale and device ID headers are all
        // left off.
        IPEUser user = null;
        if (context instanceof UserContext) {
            user = ((UserContext) context).getUser();
        } else if (context != null && context.getUsers() != null && !context.getUsers().isEmpty()) {
            user = context.getUsers().get(0);
        }

        // Prefer the patient's, then the user's own Interconnect URL; fall back to the default.
        String baseUrl = null;
        // Each step runs only while the URL is still blank by StringUtils.isBlank, so an empty
        // patient or user URL falls through to the next source and finally to UrlProvider's
        // default.
        if (context instanceof PatientContext && ((PatientContext) context).getPatient() != null) {
            baseUrl = ((PatientContext) context).getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl) && user != null) {
            baseUrl = user.getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        // The base URL goes in as an already-encoded path and the relative path is appended after
        // a slash separator, so neither part is re-encoded.
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath(path);
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        if (user != null) {
            service.setAuthorizationHeader("MyChart " + user.getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", user.getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", user.getDeviceID());
        }
        // The website name header comes from the context's organization and is sent even when no
        // user was found.
        IPEOrganization organization = context != null ? context.getOrganization() : null;
        if (organization != null) {
            service.addHeader("X-Epic-WebsiteName", organization.getWebsiteName());
        }

        // Requests and responses are both JSON; the response processor gets the context only when
        // it is a UserContext, and null for patient and organization contexts.
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass,
                context instanceof UserContext ? (UserContext) context : null));
        return service;
    }
}
