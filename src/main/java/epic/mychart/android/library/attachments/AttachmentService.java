package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Creates services for various types of attachments. Expect these services to be used with the {@link AttachmentLoader}.
 */
public interface AttachmentService {
    /**
     * Creates a GetDocument IWebService, with all parameters already set for making this web service call. You just need to call .run();
     * @param context PatientContext
     * @param dcsId Document identifier
     * @param organizationId external organization id
     * @param isExternalService whether this is an external hosted document
     * @param useSourceEncryption flag indicating if the document is to be source encrypted
     * @param useBlobResourceTicket whether the resulting blob ID needs to be redeemed via Generated Blob Resource API
     * @return web service for use with the AttachmentLoader
     */
    IWebService createDocumentService(PatientContext context, String dcsId, String organizationId, boolean isExternalService, boolean useSourceEncryption, boolean useBlobResourceTicket);

    /**
     * IWebService which returns a BlobScan.
     * @param context PatientContext
     * @param blobKey Blob identifier
     * @param orderId Order ID to which the blob is associated
     * @param extOrganizationId external organization Id
     * @param useBlobResourceTicket whether the resulting blob ID needs to be redeemed via Generated Blob Resource API
     * @return web service for use with the AttachmentLoader
     */
    IWebService createBlobScanService(PatientContext context, String blobKey, String orderId, String extOrganizationId, boolean useBlobResourceTicket);
}
