/*
 * Builds, but does not send, the signed-in user's requests for patient accesses and for the
 * federated logout URL. Each public method passes create a versioned path segment, a method path
 * and a response class, then adds any parameters of its own. create chooses the base URL, sets the
 * user agent and the authorization and headers taken from the user context, and attaches JSON
 * request and response processors. The caller runs the returned request.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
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

/**
 * The signed-in user's login follow-up requests: patient accesses (plain and fully featured)
 * and the federated OIDC logout URL. Built like the other Generated*WebServiceAPI classes.
 */
public class GeneratedLoginWebServiceAPI {
    /**
     * Created on the first getApi call and reused by every later call.
     */
    private static GeneratedLoginWebServiceAPI _instance = null;

    public static GeneratedLoginWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new GeneratedLoginWebServiceAPI();
        }
        return _instance;
    }

    /** The patients the user may access; the remote proxy follow-up is asked for when allowed. */
    public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext usercontext, boolean includeAllAccesses,
                                                                      boolean includeRemoteProxyAccess) {
        // Plain patient accesses use the _2019 path segment; the two other calls use _2024.
        IWebService<GetPatientAccessesResponse> ws = create(usercontext, "_2019", "Authentication/GetPatientAccesses",
                GetPatientAccessesResponse.class);
        // Both flags are always added as parameters, whether they are true or false.
        ws.addParameter("IncludeAllAccesses", includeAllAccesses);
        ws.addParameter("IncludeRemoteProxyAccess", includeRemoteProxyAccess);
        return ws;
    }

    /** The patients the user may access, with every feature (remote proxy access) resolved. */
    public IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(UserContext usercontext) {
        // Adds no parameters; it differs from getPatientAccesses only in its path segment and
        // method path.
        return create(usercontext, "_2024", "Authentication/GetFullyFeaturedPatientAccesses", GetPatientAccessesResponse.class);
    }

    /** The URL that ends the user's session with the organization's identity provider. */
    public IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(UserContext usercontext) {
        return create(usercontext, "_2024", "Authentication/GetFederatedOIDCLogout", GetOIDCFederatedLogoutResponse.class);
    }

    /**
     * suffix is the versioned segment glued directly onto the base URL, and methPath is appended
     * after it as a further path part.
     */
    private static <T> IWebService<T> create(UserContext usercontext, String suffix, String methPath, Class<T> responseClass) {
        IWebService<T> ws = new WebService<T>(true);
        Uri.Builder methUrlBuilder = new Uri.Builder();
        String urlBase = null;
        // Prefer the user's own Interconnect URL; fall back to the base URL from UrlProvider.
        if (usercontext != null && usercontext.getUser() != null) {
            urlBase = usercontext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        // A blank user URL counts as missing, so the app-wide Interconnect base is used when the
        // context is null, when it has no user, or when the user has no Interconnect URL.
        if (StringUtils.isBlank(urlBase)) {
            urlBase = UrlProvider.getInstance().getBaseUrl(UrlType.Interconnect);
        }
        // The whole base URL is set as an already encoded path, and appendEncodedPath adds a slash
        // before the method path. For example, base B gives
        // B_2024/Authentication/GetFederatedOIDCLogout.
        methUrlBuilder.encodedPath(urlBase + suffix);
        methUrlBuilder.appendEncodedPath(methPath);
        ws.setUrl(methUrlBuilder.build().toString());
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // With a null context the request gets no authorization and none of the user or
        // organization headers.
        if (usercontext != null) {
            if (usercontext.getUser() != null) {
                // The token follows a fixed scheme word and a space; the locale and device headers
                // come from the same user.
                ws.setAuthorization("MyChart " + usercontext.getUser().getToken(TokenType.MyChart));
                ws.addHeader("X-Epic-Locale", usercontext.getUser().getCommandLocaleString());
                ws.addHeader("X-Epic-DeviceID", usercontext.getUser().getDeviceID());
            }
            // The website-name header depends only on the organization, so it is added even when
            // the context has no user.
            if (usercontext.getOrganization() != null) {
                ws.addHeader("X-Epic-WebsiteName", usercontext.getOrganization().getWebsiteName());
            }
        }
        ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor gets the user context as well as the class to parse into.
        ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, usercontext));
        return ws;
    }
}
