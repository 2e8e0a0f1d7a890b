/*
 * Builds an unsent login request from a LoginRequest. The URL is the phonebook entry's URL
 * followed by a fixed versioned path. The headers carry the user agent, the website name and, when
 * the application component has one, a fallback locale. The parameters carry the auth type, the
 * username, the secret under a name chosen by the auth type, and the remember flag. The given
 * listeners are attached, and the caller starts the request.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * The login request to the organization's server: sends the credentials of a
 * {@link IAuthenticationComponentAPI.LoginRequest} and parses the {@link AuthenticateResponse}.
 */
public class LoginWebServiceAPI {
    private static LoginWebServiceAPI _instance;

    /**
     * The package-private constructor means code outside this package gets the shared instance
     * through getApi.
     */
    LoginWebServiceAPI() {
    }

    /**
     * Creates the instance on first use and returns the same one after that.
     */
    public static LoginWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new LoginWebServiceAPI();
        }
        return _instance;
    }

    /**
     * Builds the login request; the caller runs it. The entry's Interconnect URL is the base, as
     * for the organization's login information.
     */
    public IWebService<AuthenticateResponse> performLogin(IAuthenticationComponentAPI.LoginRequest request,
                                                          OnWebServiceCompleteListener<AuthenticateResponse> onComplete,
                                                          OnWebServiceErrorListener onError) {
        IPEPhonebookEntry entry = request.getEntry();
        WebService<AuthenticateResponse> ws = new WebService<>(true);
        // The strings are joined with no separator added. An entry URL ending in a slash gives
        // .../_2019/Authentication/Login.
        ws.setUrl(entry.getUrl() + "_2019/Authentication/Login");
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        ws.addHeader("X-Epic-WebsiteName", entry.getWebsiteName());
        // No user exists at this point, so the locale comes from the application component's
        // fallback locale. The header is left out when that component or its locale is missing.
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI != null && appAPI.getFallbackLocale() != null) {
            ws.addHeader("X-Epic-Locale", appAPI.getFallbackLocale().getTag());
        }
        ws.setRequestProcessor(new JsonRequestProcessor());
        ws.setResponseProcessor(new MyChartJsonResponseProcessor<>(AuthenticateResponse.class, null));

        // The enum constant's name, such as PASSWORD, is sent as the auth type.
        ws.addParameter("AuthType", request.getAuthType().name());
        ws.addParameter("Username", request.getUsername());
        // getPassword holds the secret for every auth type, and only the parameter name changes:
        // Password for PASSWORD, DeviceToken for DEVICE_TOKEN, and Token for any other type.
        if (request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD) {
            ws.addParameter("Password", request.getPassword());
        } else if (request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
            ws.addParameter("DeviceToken", request.getPassword());
        } else {
            ws.addParameter("Token", request.getPassword());
        }
        ws.addParameter("RememberLogin", request.isRememberLogin());

        // Both listeners are attached now, so they fire when the caller later runs the returned
        // request.
        ws.setCompleteListener(onComplete);
        ws.setErrorListener(onError);
        return ws;
    }
}
