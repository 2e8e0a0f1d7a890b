// The attachment (document) web service of the organization's server (<Interconnect>_2019/{PatientIndex}/Document/getDocument), in the form of the SDK's other generated web service APIs.
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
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
 * Builds, without sending, a configured request for one document; the caller adds listeners and
 * calls run.
 */
public class GeneratedAttachmentWebServiceAPI {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static GeneratedAttachmentWebServiceAPI instance;

    @NonNull
    public static GeneratedAttachmentWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new GeneratedAttachmentWebServiceAPI();
        }
        return instance;
    }

    /** The document of the DCS id, with its attachment (as a blob resource ticket when asked for). */
    @NonNull
    public IWebService<DocumentResponse> fetchAttachment(@Nullable PatientContext context, @Nullable String dcsId, @Nullable String orgId,
                                                         boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket) {
        WebService<DocumentResponse> service = new WebService<>(false);

        // Prefer the patient's, then the user's Interconnect URL; fall back to the default one.
        String baseUrl = null;
        if (context != null && context.getPatient() != null) {
            baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl) && context != null && context.getUser() != null) {
            baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        // Empty when there is no patient or the patient has no index; the path then has no index
        // segment.
        String patientIndex = context != null && context.getPatient() instanceof IPEPatientIndex
                ? String.valueOf(((IPEPatientIndex) context.getPatient()).getPatientIndex()) : "";
        Uri.Builder builder = new Uri.Builder();
        // The suffix is joined to the base URL with no slash, then the rest is appended as a new
        // segment. Base B with index 12 gives B_2019/12/Document/getDocument; without an index it
        // gives B_2019/Document/getDocument.
        builder.encodedPath(baseUrl + "_2019");
        builder.appendEncodedPath((patientIndex.isEmpty() ? "" : patientIndex + "/") + "Document/getDocument");
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        // The authorization, locale and device headers need a user; without one the request goes
        // out with none of them.
        if (context != null && context.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        }
        if (context != null && context.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        }

        // JSON body out, and the JSON answer is parsed into DocumentResponse; the context is
        // handed to the response processor as well.
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, context));
        // All five parameters are passed to addParameter as given, nulls and false values
        // included. dcsId selects the document, and useBlobResourceTicket asks for the attachment
        // as a blob resource ticket.
        service.addParameter("DcsId", dcsId);
        service.addParameter("OrgID", orgId);
        service.addParameter("IsExternal", isExternal);
        service.addParameter("UseSourceEncryption", useSourceEncryption);
        service.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
        return service;
    }
}
