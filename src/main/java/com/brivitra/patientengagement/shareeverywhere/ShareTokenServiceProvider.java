/*
 * Lazily creates one ShareTokenService, caches it, and uses it to build the share token web
 * request. The default implementation resolves a base URL from the patient, then the user, then
 * UrlProvider, and appends a suffix and a patient-indexed path. It then sets the user agent,
 * authorization, session headers, JSON processors and the AccessorName parameter. The returned
 * request is not started; ShareEverywhereFragment attaches listeners to it and runs it.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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

public class ShareTokenServiceProvider {
    /**
     * This is created on the first getInstance call and reused by every later call.
     */
    private static ShareTokenService service;

    public static ShareTokenService getInstance() {
        if (service == null) {
            service = new DefaultShareTokenService();
        }
        return service;
    }

    private static class DefaultShareTokenService implements ShareTokenService {
        @Override
        public IWebService createTokenRequest(PatientContext patientContext, String accessorName) {
            WebService webService = new WebService(false);
            Uri.Builder baseUrlBuilder = new Uri.Builder();

            // Each source is tried only while the URL is still blank. For example, a blank patient
            // URL with a user URL set gives the user URL, and when both are blank the UrlProvider
            // default is used.
            String url = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            url = StringUtils.isBlank(url) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : url;
            // The suffix is concatenated directly onto the base string, so a base ending in /api
            // becomes /api_2017.
            baseUrlBuilder.encodedPath(url + "_2017");

            String encodedPath;
            // When the patient does not implement IPEPatientIndex, the literal {PatientIndex}
            // placeholder stays in the path. Otherwise an index of 3 gives
            // 3/ShareEverywhere/GetShareToken.
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                encodedPath = "{PatientIndex}/ShareEverywhere/GetShareToken";
            } else {
                encodedPath = "{PatientIndex}/ShareEverywhere/GetShareToken".replace("{PatientIndex}",
                    String.valueOf(((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }

            baseUrlBuilder.appendEncodedPath(encodedPath);
            webService.setUrl(baseUrlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization is set only when a user is present, as a fixed scheme word followed by
            // the user's token of that type.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            // The locale and device ID headers need a user, and the website name header needs an
            // organization; each is skipped when its source is null.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }


            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            // The JSON response is parsed into ShareTokenResponse, the type that
            // ShareEverywhereFragment casts the completed data to.
            webService.setResponseProcessor(
                WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ShareTokenResponse.class,
                    patientContext));

            // The name is sent as given, including the empty string the dialog passes when its
            // field is missing.
            webService.addParameter("AccessorName", accessorName);

            return webService;
        }
    }
}
