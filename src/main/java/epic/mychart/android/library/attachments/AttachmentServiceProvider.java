/*
 * Lazily creates one shared AttachmentService and builds its two request objects, one for fetching
 * a document and one for fetching a test-result blob scan. Both builders follow the same steps.
 * They resolve a base URL from the patient, then the user, then the default UrlProvider, and add a
 * suffix and an endpoint path, filling in the patient index when the patient supplies one. They
 * then set the user agent, authorization token, headers, JSON processors and request parameters.
 * The built IWebService is returned without being run, so the caller attaches listeners and starts
 * it.
 */
package epic.mychart.android.library.attachments;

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

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.testresults.GetBlobScanResponse;

public class AttachmentServiceProvider {
    /**
     * Cached implementation; stays null until the first getService call fills it.
     */
    private static AttachmentService service;

    /**
     * Builds the implementation on the first call and hands back that same instance on every later
     * call, so all callers share one AttachmentServiceImpl.
     */
    public static AttachmentService getService() {
        if (service == null) {
            service = new AttachmentServiceImpl();
        }

        return service;
    }

    /**
     * Builds unsent requests; each method returns a fresh IWebService per call and keeps no state
     * between calls.
     */
    private static class AttachmentServiceImpl implements AttachmentService {
        @Override
        public IWebService createDocumentService(PatientContext context, String dcsId, String orgId, boolean isExternalService, boolean useSourceEncryption, boolean useBlobResourceTicket) {
            IWebService webService = new WebService(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            // START URL
            String baseUrl = null;
            // The base URL is taken from the patient's Interconnect URL first; only when that is
            // blank or missing is the user's tried, and a null context skips both.
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    if (context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            // If there is no base URL, provide a default via UrlProvider
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined to the base URL with no separator, so a base of
            // "abc/Interconnect" becomes the path "abc/Interconnect_2019", and the endpoint is
            // then appended as further path segments.
            uriBuilder.encodedPath(baseUrl + "_2019");
            // When the patient implements IPEPatientIndex its index replaces the placeholder, so
            // index 2 gives "2/Document/getDocument"; for any other patient or a null context the
            // literal "{PatientIndex}" text stays in the path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriBuilder.appendEncodedPath("{PatientIndex}/Document/getDocument".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex()));
            } else {
                uriBuilder.appendEncodedPath("{PatientIndex}/Document/getDocument");
            }
            webService.setUrl(uriBuilder.build().toString());
            // END URL
            // START USER-AGENT
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // END USER-AGENT
            // START TOKEN
            if (context != null && context.getUser() != null) {
                // The header value is the word MyChart, a space, then the user's MyChart token;
                // with no user no authorization token is set at all.
                webService.setAuthorizationToken("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            // END TOKEN
            // START HEADERS
            if (context != null) {
                if (context.getUser() != null) {
                    // Locale and device ID headers need a user, and the website name header needs
                    // an organization; each group is added independently of the other.
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            // END HEADERS

            // START PROCESSORS
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON reply is turned into a DocumentResponse, the type the document completion
            // listener receives.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, context));
            // END PROCESSORS

            // START PARAMS
            webService.addParameter("DcsId", dcsId);
            // OrgID is added as given, even when blank; whether the document is external travels
            // separately in IsExternal, which the caller works out.
            webService.addParameter("OrgID", orgId);
            webService.addParameter("IsExternal", isExternalService);
            webService.addParameter("UseSourceEncryption", useSourceEncryption);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
            // END PARAMS

            return webService;
        }

        /**
         * Same build steps as the document service, but with the _2022 suffix, the
         * TestResults/getBlobScan endpoint, a GetBlobScanResponse reply and no source-encryption
         * parameter.
         */
        @Override
        public IWebService createBlobScanService(PatientContext context, String blobKey, String orderId, String extOrganizationId, boolean useBlobResourceTicket) {
            IWebService webService = new WebService(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            // START URL
            String baseUrl = null;

            // Same base URL order: patient, then user, then the UrlProvider default.
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    if (context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            // If there is no base URL, provide a default via UrlProvider
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // A base of "abc/Interconnect" becomes "abc/Interconnect_2022" before the endpoint
            // segments are appended.
            uriBuilder.encodedPath(baseUrl + "_2022");
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                // Patient index 2 gives "2/TestResults/getBlobScan"; without an IPEPatientIndex
                // patient the placeholder stays unreplaced.
                uriBuilder.appendEncodedPath("{PatientIndex}/TestResults/getBlobScan".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex()));
            } else {
                uriBuilder.appendEncodedPath("{PatientIndex}/TestResults/getBlobScan");
            }
            webService.setUrl(uriBuilder.build().toString());
            // END URL
            // START USER-AGENT
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // END USER-AGENT
            // START TOKEN
            if (context != null && context.getUser() != null) {
                webService.setAuthorizationToken("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            // END TOKEN
            // START HEADERS
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            // END HEADERS

            // START PROCESSORS
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parses the JSON reply into a GetBlobScanResponse, the type the blob scan completion
            // listener receives.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBlobScanResponse.class, context));
            // END PROCESSORS

            // START PARAMS
            webService.addParameter("BlobKey", blobKey);
            // OrderID and ExternalOrganizationID are added as given, with no blank check.
            webService.addParameter("OrderID", orderId);
            webService.addParameter("ExternalOrganizationID", extOrganizationId);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
            // END PARAMS

            return webService;
        }
    }
}
