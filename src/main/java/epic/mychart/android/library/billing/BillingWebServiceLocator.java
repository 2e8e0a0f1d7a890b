/*
 * Hands out a lazily created, process-wide BillingWebServiceFactory whose default implementation
 * builds a JSON web service for fetching a billing document. The default factory derives the base
 * URL from the user's interconnect URL or a global fallback and resolves a patient index into the
 * endpoint path. It then adds authorization, headers, JSON processors and the document parameters,
 * and returns the service without executing it.
 */
package epic.mychart.android.library.billing;

import android.net.Uri;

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

public class BillingWebServiceLocator {

    /**
     * This field is null until the first getFactory call, which fills it with the default
     * implementation; nothing in this class sets it to anything else.
     */
    private static BillingWebServiceFactory factory = null;

    public static BillingWebServiceFactory getFactory() {
        if (factory == null) {
            factory = new BillingWebServiceLocator.DefaultBillingWebServiceFactory();
        }
        return factory;
    }

    private static class DefaultBillingWebServiceFactory implements BillingWebServiceFactory {

        @Override
        public IWebService<GetBillingDocumentResponse> createWebService(
                UserContext userContext, String blobKey, String docType, String docId,
                String billSys, String earId, String pesId, boolean useBlobResourceTicket) {
            IWebService<GetBillingDocumentResponse> webService = new WebService<>(false);
            // Because this starts null, the user's interconnect URL is used when a user is
            // present, and the UrlProvider default is used otherwise. Either way a fixed suffix is
            // added to the path before the endpoint.
            String configServiceUrl = null;
            if (userContext != null && StringUtils.isBlank(configServiceUrl)) {
                if (userContext.getUser() != null) {
                    configServiceUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            Uri baseUri = new Uri.Builder()
                    .encodedPath(((StringUtils.isBlank(configServiceUrl))
                            ? UrlProvider.getInstance().getUrl(UrlType.Interconnect)
                            : configServiceUrl) + "_2023")
                    .build();

            // default value
            String endpointPath = "{PatientIndex}/Billing/getBillingDocument";

            // The placeholder becomes the real index only for a PatientContext whose patient
            // implements IPEPatientIndex, so index 3 yields "3/Billing/getBillingDocument". In
            // every other case the unconditional replace below gives
            // "-1/Billing/getBillingDocument". Once the first replace has run, the second finds no
            // placeholder and does nothing.
            if (userContext != null) {
                if (userContext instanceof PatientContext) {
                    PatientContext patientContext = (PatientContext) userContext;
                    if (patientContext.getPatient() instanceof IPEPatientIndex) {
                        endpointPath = endpointPath.replace(
                                "{PatientIndex}",
                                String.valueOf(((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
                    }
                }
            }
            endpointPath = endpointPath.replace("{PatientIndex}", -1 + "");
            // appendEncodedPath joins the endpoint onto the base path without re-encoding it.
            baseUri = baseUri.buildUpon().appendEncodedPath(endpointPath).build();

            webService.setUrl(baseUri.toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization and the locale and device ID headers need a user, and the website-name
            // header needs an organization. A null context therefore yields a request with only
            // the user agent, processors and parameters.
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }

            if (userContext != null && userContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            }
            if (userContext != null && userContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the target class and the user context, so the JSON
            // reply is read as a GetBillingDocumentResponse.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBillingDocumentResponse.class, userContext));

            // The six string values are passed exactly as given, and the ticket flag is passed as
            // a boolean.
            webService.addParameter("BlobKey", blobKey);
            webService.addParameter("DocType", docType);
            webService.addParameter("DocID", docId);
            webService.addParameter("BillSys", billSys);
            webService.addParameter("EarID", earId);
            webService.addParameter("PesID", pesId);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
            return webService;
        }
    }
}
