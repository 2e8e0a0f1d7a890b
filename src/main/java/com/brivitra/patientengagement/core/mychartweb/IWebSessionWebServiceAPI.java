/*
 * Declares the six web-session requests: a login token or a MyChart web page URL, each for a
 * patient, an organization or a user context. Every method returns an IWebService ready to run,
 * typed by the response it decodes.
 */
package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * The web-session web services of the organization's server: a login token that signs a MyChart
 * web page in, and the URL of a MyChart web page, for a patient, an organization or a user.
 */
public interface IWebSessionWebServiceAPI {

    /**
     * In GeneratedWebSessionWebServiceAPI the patient variants also put the patient index before
     * the path and prefer the patient's own server URL.
     */
    @NonNull
    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(@Nullable PatientContext patientContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet);

    /**
     * The login-token methods take target, parameters, accessType, websiteName in that order.
     * Since the three named strings share a type, swapped arguments still compile.
     */
    @NonNull
    IWebService<GetLoginTokenResponse> getLoginTokenForOrganization(@Nullable OrganizationContext organizationContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet);

    @NonNull
    IWebService<GetLoginTokenResponse> getLoginTokenForUser(@Nullable UserContext userContext, @Nullable String target,
            @Nullable List<Parameter> parameters, @NonNull String accessType, @NonNull String websiteName,
            boolean isExternal, @NonNull String organizationId, boolean isOrganizationFlagSet);

    /**
     * The URL methods order their arguments differently from the login-token ones: target,
     * websiteName, accessType, then parameters.
     */
    @NonNull
    IWebService<GetMyChartUrlResponse> getMyChartUrlForPatient(@Nullable PatientContext patientContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters);

    @NonNull
    IWebService<GetMyChartUrlResponse> getMyChartUrlForOrganization(@Nullable OrganizationContext organizationContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters);

    @NonNull
    IWebService<GetMyChartUrlResponse> getMyChartUrlForUser(@Nullable UserContext userContext, @Nullable String target,
            @NonNull String websiteName, @NonNull String accessType, @Nullable List<Parameter> parameters);
}
