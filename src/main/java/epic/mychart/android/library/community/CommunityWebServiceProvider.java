/*
 * Builds the web service that requests the community update status. A lazily created default
 * factory assembles the URL, authorization, headers, JSON processors and parameters from the
 * patient context. The URL base comes from the patient, then the user, then the app-wide default.
 * Each header is added only when its source object exists, so a null context still yields a
 * service that has a URL but no credentials.
 */
package epic.mychart.android.library.community;

import android.net.Uri;

import androidx.annotation.NonNull;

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

import java.util.List;

/**
 * Provides the {@link CommunityUpdateStatusFactory} that builds the getCommunityUpdateStatus web service.
 */
public class CommunityWebServiceProvider {
    /**
     * Returns the UpdateStatus factory that wraps the interconnect.getCommunityUpdateStatus API request.
     *
     * @return CommunityUpdateStatusFactory
     */
    @NonNull
    public static CommunityUpdateStatusFactory getFactory(){
        // Created on first use and reused for every later call.
        if (factory == null){
            factory = new DefaultCommunityUpdateStatusFactory();
        }
        return factory;
    }

    private static CommunityUpdateStatusFactory factory;

    private static class DefaultCommunityUpdateStatusFactory implements CommunityUpdateStatusFactory {
        @NonNull
        @Override
        public IWebService<GetCommunityUpdateStatusResponse> createService(PatientContext patientContext, List dxoIds, String lastCommunityUpdateToken) {
            IWebService<GetCommunityUpdateStatusResponse> service = new WebService<>(false);
            Uri.Builder uri = new Uri.Builder();

            String url = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    // The patient's Interconnect URL takes precedence; the user's URL is used only
                    // if the patient's is null or empty.
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The chosen base has "_2019" appended directly, then getCommunityUpdateStatus is
            // added as a path segment, so a base B becomes B_2019/getCommunityUpdateStatus;
            // encodedPath passes the base through without escaping it.
            uri.encodedPath((StringUtils.isNullOrEmpty(url) ? UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect) : url) + "_2019");

            uri.appendEncodedPath("getCommunityUpdateStatus");

            service.setUrl(uri.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (patientContext != null && patientContext.getUser() != null) {
                // The MyChart token is sent after the "MyChart " prefix; without a user, the
                // request carries no authorization.
                service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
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

            // Requests and replies both use JSON, and replies are parsed into
            // GetCommunityUpdateStatusResponse with the patient context.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCommunityUpdateStatusResponse.class, patientContext));
            // The organization IDs go out as the DxoIds parameter.
            service.addParameter("DxoIds", dxoIds);
            service.addParameter("Feature", lastCommunityUpdateToken);

            return service;
        }
    }
}
