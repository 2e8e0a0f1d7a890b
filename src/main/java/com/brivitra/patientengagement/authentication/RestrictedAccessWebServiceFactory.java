/*
 * Builds JSON web-service requests for the signed-in user's two-factor and restricted-access calls
 * and returns them without sending them, so each caller runs the IWebService itself. Every public
 * method goes through the private create, which resolves the URL from a base, a version suffix
 * ("_2022" for two-factor, "_2021" for restricted access) and a method path. It then sets the user
 * agent, authorization, headers and JSON processors from the UserContext. The public method adds
 * its own body parameters afterward. The instance keeps no state of its own beyond the shared
 * singleton field.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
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
 * The sign-in component's requests for the signed-in user: two-factor information, contact
 * verification, enrollment confirmation and exemption, and restricted-access tokens.
 */
public class RestrictedAccessWebServiceFactory {
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static RestrictedAccessWebServiceFactory _instance;

    public static RestrictedAccessWebServiceFactory getInstance() {
        if (_instance == null) {
            _instance = new RestrictedAccessWebServiceFactory();
        }
        return _instance;
    }

    /** The user's two-factor settings and the delivery methods the organization offers. */
    public IWebService<TwoFactorInformation> getTwoFactorInformation(UserContext userContext, boolean includeContactInfo,
                                                                     TwoFactorWorkflow workflow) {
        IWebService<TwoFactorInformation> ws = create(userContext, "_2022", "TwoFactor/GetTwoFactorInformation",
                TwoFactorInformation.class);
        ws.addParameter("IncludeContactInfo", includeContactInfo);
        // The enum's name() is what gets sent, so OPT_IN becomes "OPT_IN" and a null workflow
        // becomes "UNKNOWN"; renaming a constant changes the value the server receives.
        ws.addParameter("Workflow", workflow == null ? TwoFactorWorkflow.UNKNOWN.name() : workflow.name());
        return ws;
    }

    /** Same as {@link #getTwoFactorInformation}. */
    public IWebService<TwoFactorInformation> createLoadInformationService(UserContext userContext, boolean includeContactInfo,
                                                                          TwoFactorWorkflow workflow) {
        // Produces exactly the request that getTwoFactorInformation builds for the same arguments.
        return getTwoFactorInformation(userContext, includeContactInfo, workflow);
    }

    /** Confirms the user's password and, unless opting out, the email and phone for two-factor codes. */
    public IWebService<VerifyTwoFactorContactInfoResponse> createSubmitContactInfoService(UserContext userContext, String email,
                                                                                         String phone, String password,
                                                                                         boolean isEnrollment) {
        IWebService<VerifyTwoFactorContactInfoResponse> ws = create(userContext, "_2022", "TwoFactor/VerifyContactInfo",
                VerifyTwoFactorContactInfoResponse.class);
        ws.addParameter("Email", email);
        ws.addParameter("Phone", phone);
        ws.addParameter("Password", password);
        // isEnrollment travels with the contact details, so one endpoint serves both enrollment
        // and later changes.
        ws.addParameter("IsEnrollment", isEnrollment);
        return ws;
    }

    /** Tells the server the user finished the two-factor enrollment or settings change. */
    public IWebService<EmptyResponse> confirmTwoFactorWorkflow(UserContext userContext) {
        // The request carries no parameters beyond the headers that create sets, and its response
        // body is read as EmptyResponse.
        return create(userContext, "_2022", "TwoFactor/ConfirmWorkflow", EmptyResponse.class);
    }

    /** Exempts the user from secondary validation (two-factor) where the organization allows it. */
    public IWebService<ExemptUserFromSecondaryValidationResponse> createService(UserContext userContext) {
        return create(userContext, "_2022", "TwoFactor/ExemptUserFromSecondaryValidation",
                ExemptUserFromSecondaryValidationResponse.class);
    }

    /** Asks for a restricted-access token of the given type for this device. */
    public IWebService<GetRestrictedAccessTokenResponse> createRestrictedAccessTokenService(UserContext userContext, String deviceName,
                                                                                           int tokenType, String userAgent) {
        IWebService<GetRestrictedAccessTokenResponse> ws = create(userContext, "_2021", "RestrictedAccess/GetToken",
                GetRestrictedAccessTokenResponse.class);
        // create has already set the default user agent, so a non-blank userAgent here replaces
        // it, while a null or blank value leaves the default in place.
        if (!StringUtils.isBlank(userAgent)) {
            ws.setUserAgent(userAgent);
        }
        ws.addParameter("DeviceName", deviceName);
        ws.addParameter("TokenType", tokenType);
        return ws;
    }

    /** Removes the given restricted-access tokens of the given type on the server. */
    public IWebService<RemoveRestrictedAccessTokensResponse> removeRestrictedAccessTokens(UserContext userContext, String appBuildSuffix,
                                                                                         List<String> tokens, int tokenType) {
        IWebService<RemoveRestrictedAccessTokensResponse> ws = create(userContext, "_2021", "RestrictedAccess/RemoveTokens",
                RemoveRestrictedAccessTokensResponse.class);
        ws.addParameter("AppBuildSuffix", appBuildSuffix);
        // The whole list goes in as a single parameter rather than one parameter per token.
        ws.addParameter("Tokens", tokens);
        ws.addParameter("TokenType", tokenType);
        return ws;
    }

    /**
     * The URL base is the user's own Interconnect URL when a user exists and that URL is not
     * blank; otherwise it falls back to UrlProvider's default base.
     */
    private static <T> IWebService<T> create(UserContext usercontext, String suffix, String methPath, Class<T> responseClass) {
        IWebService<T> ws = new WebService<T>(true);
        Uri.Builder methUrlBuilder = new Uri.Builder();
        String urlBase = null;
        if (usercontext != null && usercontext.getUser() != null) {
            urlBase = usercontext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(urlBase)) {
            urlBase = UrlProvider.getInstance().getBaseUrl(UrlType.Interconnect);
        }
        // The suffix is joined to the base with no separator and the method path is then appended
        // as a new segment, so a base "B" with "_2021" and "RestrictedAccess/GetToken" yields
        // "B_2021/RestrictedAccess/GetToken".
        methUrlBuilder.encodedPath(urlBase + suffix);
        methUrlBuilder.appendEncodedPath(methPath);
        ws.setUrl(methUrlBuilder.build().toString());
        // The default user agent is set here; createRestrictedAccessTokenService may replace it
        // afterward.
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // With no user, the request gets no authorization, locale or device headers, and the
        // website-name header depends only on whether an organization is present.
        if (usercontext != null) {
            if (usercontext.getUser() != null) {
                // The Authorization value is the scheme word, a space, then the user's token of
                // that type.
                ws.setAuthorization("MyChart " + usercontext.getUser().getToken(TokenType.MyChart));
                ws.addHeader("X-Epic-Locale", usercontext.getUser().getCommandLocaleString());
                ws.addHeader("X-Epic-DeviceID", usercontext.getUser().getDeviceID());
            }
            if (usercontext.getOrganization() != null) {
                ws.addHeader("X-Epic-WebsiteName", usercontext.getOrganization().getWebsiteName());
            }
        }
        ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor receives responseClass, so the JSON body is parsed into the type
        // the public method declares, along with the user context.
        ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, usercontext));
        return ws;
    }
}
