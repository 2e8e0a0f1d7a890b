/*
 * Builds configured web service objects for the extensible-link lookup, one from a user context
 * and one from a patient context, through a lazily created shared instance. Each builder picks an
 * Interconnect base URL, trying the context's own URLs before the provider default. It then
 * appends a versioned suffix and an endpoint path, and sets the user agent, authorization token
 * and locale, device and website headers from whichever parts of the context are non-null. Both
 * builders send JSON requests and parse JSON responses into GetExtensibleLinkResponse. The service
 * is only configured here, not sent.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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

public class GeneratedExtensibilityWebServiceAPI {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static IExtensibilityWebServiceAPI instance;

    @NonNull
    public static IExtensibilityWebServiceAPI getInstance() {
        if(instance == null)
            instance = new ExtensibilityWebServiceAPIImpl();

        return instance;
    }

    private static class ExtensibilityWebServiceAPIImpl implements IExtensibilityWebServiceAPI {

        @Override
        @NonNull
        public IWebService createUserService(@Nullable UserContext userContext) {
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;

            // The user's own Interconnect URL is used when a user is present.
            if(userContext != null && StringUtils.isBlank(baseUrl) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // A blank or missing URL falls back to the provider's default Interconnect URL.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
            }
            // The suffix is joined directly onto the base, and appendEncodedPath adds a slash
            // separator, giving for base B the path B_2023/Extensibility/GetNPPExtensibleLink.
            builder.encodedPath(baseUrl+"_2023");
            builder.appendEncodedPath("Extensibility/GetNPPExtensibleLink");
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (userContext != null && userContext.getUser() != null) {
                // The header value is the word MyChart, a space and the user's MyChart token. No
                // header is set without a user.
                service.setAuthorizationHeader("MyChart "+userContext.getUser().getToken(TokenType.MyChart));
            }
            // Locale and device headers need a user, and the website header needs an organization.
            // Each header is added only when its source is present.
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed along with the response class so the processor can parse the
            // JSON into GetExtensibleLinkResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, userContext));

            return service;
        }

        @Override
        @NonNull
        public IWebService createPatientService(@Nullable PatientContext patientContext) {
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;

            // Lookup order is the patient's URL, then the user's URL, then the default, with each
            // later source used only when the earlier result is blank.
            if(patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
            }
            // The patient endpoint uses the _2016 suffix, whereas the user endpoint uses _2023.
            builder.encodedPath(baseUrl+"_2016");

            // The placeholder is replaced only when the patient implements IPEPatientIndex. For
            // example, patient index 3 gives 3/Extensibility/GetExtensibleLink, while any other
            // patient leaves the literal {PatientIndex} in the path.
            String contextPath = "{PatientIndex}/Extensibility/GetExtensibleLink";
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                contextPath = contextPath.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(contextPath);

            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // The token and the locale and device headers come from the user, not the patient, so
            // a patient context without a user gets no authorization header.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorizationHeader("MyChart "+patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // As in the user service, the patient context goes to the response processor along
            // with GetExtensibleLinkResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, patientContext));

            return service;
        }
    }
}
