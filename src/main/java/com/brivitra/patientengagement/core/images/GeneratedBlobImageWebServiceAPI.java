/*
 * Builds the web request that fetches a provider's photo record and parses it as a
 * ProviderBlobPhotoResponse. getInstance creates one shared implementation on first use and
 * returns it on later calls. createRequest takes a base URL from the patient, then the user, then
 * the default provider, and adds a suffix and a patient-indexed path. It then sets the user agent,
 * the auth and locale headers, the JSON processors and the body parameters. The request is
 * returned unrun, so the caller sets listeners and runs it.
 */
package com.brivitra.patientengagement.core.images;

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

public class GeneratedBlobImageWebServiceAPI {

    /**
     * The implementation is created on the first call and the same object is returned afterwards.
     */
    public static IBlobImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new BlobImageWebServiceAPIImpl();
        }
        return instance;
    }

    private static IBlobImageWebServiceAPI instance = null;


    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {

        @Override
        public IWebService createRequest(PatientContext patientContext, String providerId, String organizationId, boolean isExternal, boolean isProviderIdEncrypted, boolean isForThumbnail) {
            WebService<ProviderBlobPhotoResponse> request = new WebService<ProviderBlobPhotoResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            // The patient's URL takes precedence; the user's URL is tried only when the patient is
            // missing or gives a blank URL.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // The suffix is joined directly, with no slash, so a base ending in "X" yields a path
            // ending in "X_2016".
            String servicePath1 = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect) : baseUrl;
            String servicePath2 = "_2016";
            uriBuilder.encodedPath(servicePath1 + servicePath2);

            String path1;
            // Without a patient that has an index, the literal "{PatientIndex}" placeholder stays
            // in the path; with index 3 the path becomes "3/Shared/GetProviderBlobPhoto".
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                path1 = "{PatientIndex}/Shared/GetProviderBlobPhoto";
            } else {
                path1 = "{PatientIndex}/Shared/GetProviderBlobPhoto".replace("{PatientIndex}", ""+ ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path1);

            request.setUrl(uriBuilder.build().toString());

            String userAgent = UserAgentProvider.getInstance().getUserAgent();
            request.setUserAgent(userAgent);

            // The authorization header, a scheme name followed by the user's token, is only set
            // when a user exists.
            if (patientContext != null && patientContext.getUser() != null) {
                String authToken = patientContext.getUser().getToken(TokenType.MyChart);
                request.setAuthorizationHeader("MyChart " + authToken);
            }

            // Each header is added only when its source object is present, so a null context sends
            // none of them.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    String localeString = patientContext.getUser().getCommandLocaleString();
                    request.addHeader("X-Epic-Locale", localeString);
                    String deviceID = patientContext.getUser().getDeviceID();
                    request.addHeader("X-Epic-DeviceID", deviceID);
                }
                if (patientContext.getOrganization() != null) {
                    String websiteName = patientContext.getOrganization().getWebsiteName();
                    request.addHeader("X-Epic-WebsiteName", websiteName);
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // The patient context is passed to the response processor along with the expected
            // response class.
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, patientContext));

            request.addParameter("SerID", providerId);

            request.addParameter("OrganizationID", organizationId);

            request.addParameter("IsExternal", isExternal);

            request.addParameter("IsSerIdEncrypted", isProviderIdEncrypted);

            // The isForThumbnail argument is sent under the parameter name UseBlobResourceTicket.
            request.addParameter("UseBlobResourceTicket", isForThumbnail);

            return request;
        }
    }
}
