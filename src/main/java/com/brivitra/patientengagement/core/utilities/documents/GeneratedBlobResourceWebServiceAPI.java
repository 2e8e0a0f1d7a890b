/*
 * Builds unsent requests that fetch a blob's bytes by its ticket, behind the
 * IBlobResourceWebServiceAPI interface. getBlobResource and getUserBlobResource differ only in the
 * path: the first prefixes the patient index when the context is a PatientContext whose patient
 * has one, and the second never does. Both hand off to createService, which picks the base URL,
 * sets the shared headers and attaches a response processor that yields raw bytes. One
 * implementation is created lazily and returned by both getInstance and get.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor;

/**
 * The blob resource web services of the organization's server
 * (&lt;Interconnect&gt;/[{PatientIndex}/]Shared/GetBlobResource), in the form of the SDK's other
 * generated web service APIs. The answer is the blob's bytes.
 */
public class GeneratedBlobResourceWebServiceAPI {

    /**
     * Typed by the interface, so callers cannot reach the private implementation.
     */
    private static IBlobResourceWebServiceAPI instance;

    @NonNull
    public static IBlobResourceWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new BlobResourceWebServiceAPIImpl();
        }
        return instance;
    }

    @NonNull
    public static IBlobResourceWebServiceAPI get() {
        return getInstance();
    }

    private static class BlobResourceWebServiceAPIImpl implements IBlobResourceWebServiceAPI {

        @NonNull
        @Override
        public IWebService<byte[]> getBlobResource(@Nullable UserContext context, @Nullable String blobTicket, @Nullable String orgId) {
            String path = "Shared/GetBlobResource";
            // A patient context asks in the name of its patient, by index.
            if (context instanceof PatientContext && ((PatientContext) context).getPatient() instanceof IPEPatientIndex) {
                // With index 12, for example, this gives 12/Shared/GetBlobResource; other contexts
                // keep the bare path.
                path = ((IPEPatientIndex) ((PatientContext) context).getPatient()).getPatientIndex() + "/" + path;
            }
            return createService(context, path, blobTicket, orgId);
        }

        @NonNull
        @Override
        public IWebService<byte[]> getUserBlobResource(@Nullable UserContext userContext, @Nullable String blobTicket, @Nullable String orgId) {
            // Always the bare path; the base URL is still the patient's when the context is a
            // PatientContext with a patient.
            return createService(userContext, "Shared/GetBlobResource", blobTicket, orgId);
        }

        @NonNull
        private IWebService<byte[]> createService(@Nullable UserContext context, @NonNull String path,
                                                  @Nullable String blobTicket, @Nullable String orgId) {
            WebService<byte[]> service = new WebService<>(false);

            // Prefer the patient's, then the user's Interconnect URL; fall back to the default one.
            String baseUrl = null;
            // Only a PatientContext can supply a patient URL; a plain user context starts from the
            // user's URL.
            if (context instanceof PatientContext && ((PatientContext) context).getPatient() != null) {
                baseUrl = ((PatientContext) context).getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl) && context != null && context.getUser() != null) {
                baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
            }
            Uri.Builder builder = new Uri.Builder();
            // No suffix is added, unlike the attachment service; appendEncodedPath joins base and
            // path with a slash.
            builder.encodedPath(baseUrl);
            builder.appendEncodedPath(path);
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // As in the attachment service, the user headers are sent only when the context has a
            // user.
            if (context != null && context.getUser() != null) {
                service.setAuthorizationHeader("MyChart " + context.getUser().getToken(TokenType.MyChart));
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }
            if (context != null && context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // A DataResponseProcessor is used rather than a JSON parser, matching the byte[]
            // result type, so the completion listener gets the body's bytes.
            service.setResponseProcessor(new DataResponseProcessor<>(context));
            service.addParameter("BlobTicket", blobTicket);
            service.addParameter("OrgId", orgId);
            return service;
        }
    }
}
