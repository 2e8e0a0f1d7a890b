package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.testresults.GetBlobScanResponse;

/**
 * Loads attachments through the web services created by the {@link AttachmentService}.
 * See {@link #fetchDocument(String, String, boolean, AttachmentLoader.AttachmentCallback)}
 * and {@link #fetchBlobScan(String, String, String, AttachmentLoader.ByteArrayCallback)}.
 */
public final class AttachmentLoader {
    /**
     * Callback used for fetching the byte content of an attachment via familiar callback methods.
     */
    public interface ByteArrayCallback {
        /**
         * Callback method triggered when the content was loaded.
         * @param bytes The content fetched from the web service, in the form of an array of bytes
         */
        void onLoaded(byte[] bytes);

        /**
         * Callback method triggered when the content could not be loaded.
         * @param e The exception returned by the web service, if any
         */
        void onError(WebServiceFailedException e);
    }

    /**
     * Callback used for fetching an {@link Attachment} via familiar callback methods.
     */
    public interface AttachmentCallback {
        /**
         * Callback method triggered when the attachment was loaded.
         * @param attachment The attachment fetched from the web service
         */
        void onLoaded(Attachment attachment);

        /**
         * Callback method triggered when the attachment could not be loaded.
         * @param e The exception returned by the web service, if any
         */
        void onError(WebServiceFailedException e);
    }

    /**
     * Handle errors related to fetching the byte content of an attachment
     * @param callback The callback used for fetching the byte content of an attachment
     * @param e An exception returned by the web service, reflecting the error
     */
    private static void handleBlobScanError(AttachmentLoader.ByteArrayCallback callback, WebServiceFailedException e) {
        // Null callbacks are allowed, so a failed blob-scan request with no listener is dropped
        // without effect.
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Handle errors related to fetching an Attachment
     * @param callback The callback used for fetching an Attachment
     * @param e An exception returned by the web service, reflecting the error
     */
    private static void handleDocumentError(AttachmentLoader.AttachmentCallback callback, WebServiceFailedException e) {
        // Null callbacks are allowed, so a failed document request with no listener is dropped
        // without effect.
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Handle successfully fetching the byte content of an attachment.
     * If we can get the content from the response then we will, otherwise we will
     * return an error.
     *
     * @param callback The callback that will be used for posting results
     * @param context The current patient context object
     * @param orgID Identifies the organization the documents originated at
     * @param response The response object containing info related to the attachment
     */
    private static void handleBlobScan(final AttachmentLoader.ByteArrayCallback callback, final PatientContext context, final String orgID, GetBlobScanResponse response) {
        // A null callback also skips the follow-up blob request, so no second network call is made
        // when nobody would receive its result.
        if (callback == null) {
            // No need to do more if this call wasn't passing data back to anywhere
            return;
        }
        // Any file type other than "pdf", compared without regard to case, is reported as an error
        // with a null exception, even if the response carries data.
        if (!"pdf".equalsIgnoreCase(response.getFileType())) {
            // Only PDF content is loaded
            callback.onError(null);
            return;
        }

        // Inline data wins over a blob ID, so a single round trip is enough when the server
        // already sent the bytes.
        if (response.getData() != null) {
            // If we got the content in the first response then just deliver it
            callback.onLoaded(response.getData());
            return;
        }

        // Reaching here means the file type is PDF and there is no inline data, so the blob ID is
        // the only remaining way to get the content.
        String blobID = response.getBlobId();

        // The org ID passed to fetchBlobScan is forwarded so the blob is redeemed against the same
        // organization as the scan request.
        if (!StringUtils.isBlank(blobID)) {
            // Get the actual document bytes if we were given a blob ID
            GeneratedBlobResourceWebServiceAPI.getInstance().getBlobResource(context, blobID, orgID)
                    .setCompleteListener(imageBytes -> deliverBlobBytes(callback, imageBytes))
                    .setErrorListener(e -> handleBlobBytesError(callback, e))
                    .run();
        } else {
            // If no ID was returned, cancel loading
            callback.onError(null);
        }
    }

    /**
     * Deliver attachment byte data to the byte callback when data has been successfully loaded from the web service.
     * @param callback The callback to post the data to.
     * @param imageBytes The imageBytes to post to the callback.
     */
    private static void deliverBlobBytes(AttachmentLoader.ByteArrayCallback callback, byte[] imageBytes) {
        // The callback is non-null here because handleBlobScan returns early on a null callback
        // before scheduling this listener.
        callback.onLoaded(imageBytes);
    }

    /**
     * Handle errors related to fetching the byte content of an attachment.
     *
     * @param callback The callback that will be used for posting results
     * @param e An exception returned by the web service, reflecting the error
     */
    private static void handleBlobBytesError(AttachmentLoader.ByteArrayCallback callback, WebServiceFailedException e) {
        // The exception itself is not passed on
        callback.onError(null);
    }

    /**
     * Handle successfully fetching an Attachment.
     * If we can get the document from the response then we will, otherwise we will
     * return an error.
     *
     * @param callback The callback that will be used for posting results
     * @param context The current patient context object
     * @param orgID Identifies the organization the documents originated at
     * @param response The response object containing info related to the document
     */
    private static void handleDocument(final AttachmentLoader.AttachmentCallback callback, final PatientContext context, final String orgID, final DocumentResponse response) {
        // No listener means the blob bytes are not fetched, even when the attachment only has a
        // blob ID.
        if (callback == null) {
            return;
        }
        // The content type is resolved before any delivery, so both the inline path and the
        // blob-download path hand back an attachment with its type set.
        final Attachment attachment = response.getAttachment();
        // Set content type.
        attachment.setContentType(attachment.resolveContentType());
        // This handles every case that needs no second request. Inline data is delivered as is. A
        // blank blob ID with no data leaves nothing to fetch, so it is reported as an error with a
        // null exception.
        if (attachment.getData() != null || StringUtils.isBlank(attachment.getBlobId())) {
            if (attachment.getData() == null) {
                callback.onError(null);
            } else {
                callback.onLoaded(attachment);
            }
            return;
        }
        // The bytes are written back into the same attachment taken from the response in
        // handleDocumentBytes, so the delivered object keeps its resolved content type.
        GeneratedBlobResourceWebServiceAPI.getInstance().getBlobResource(context, attachment.getBlobId(), orgID)
                .setCompleteListener(pdfBytes -> handleDocumentBytes(response, callback, pdfBytes))
                .setErrorListener(e -> handleDocumentFailure(callback, e))
                .run();
    }

    /**
     * Handle failure when downloading an Attachment.
     * @param callback The callback to send the failed web service results to.
     * @param error The failed service result to post to the given callback
     */
    private static void handleDocumentFailure(AttachmentCallback callback, WebServiceFailedException error) {
        // The callback cannot be null on this path, because handleDocument returns before
        // scheduling the request; the check only protects other callers.
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Update the attachment of the given response with data from the byte response, and post the completed attachment
     * back to the AttachmentCallback
     * @param response The response holding the attachment to update.
     * @param callback The callback to post the attachment to
     * @param pdfBytes The loaded content
     */
    private static void handleDocumentBytes(DocumentResponse response, AttachmentLoader.AttachmentCallback callback, byte[] pdfBytes) {
        // The bytes are stored on the attachment before the check, so a null download result is
        // reported as an error and not delivered as an empty attachment.
        response.getAttachment().setData(pdfBytes);
        if (response.getAttachment().getData() == null) {
            callback.onError(null);
        } else {
            callback.onLoaded(response.getAttachment());
        }
    }

    /**
     * Fetches the byte contents of an attachment using the web service created by the
     * {@link AttachmentService} for the current {@link PatientContext}, and delivers the
     * result in the form of an array of bytes, to a given {@link ByteArrayCallback}.
     *
     * @param blobKey           The key of the blob.
     * @param orderId           The ID linked to the BLOB.
     * @param extOrganizationId The ID of the external organization.
     * @param callback          The callback method to do work on the bytes returned from the service.
     */
    public static void fetchBlobScan(String blobKey, String orderId, String extOrganizationId, ByteArrayCallback callback) {
        // Invoke the getBlobScan web service with a blobkey.
        final PatientContext context = ContextProvider.getInstance().getContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient());
        // The final argument asks the server for a blob resource ticket. The response may then
        // carry only a blob ID, which handleBlobScan redeems in a second request.
        AttachmentServiceProvider.getService().createBlobScanService(context, blobKey, orderId, extOrganizationId, true)
                .setCompleteListener(response -> handleBlobScan(callback, context, extOrganizationId, response))
                .setErrorListener((WebServiceFailedException error) -> handleBlobScanError(callback, error))
                .run();
    }

    /**
     * Fetches the {@link Attachment} using the web service created by the {@link AttachmentService}
     * for the current {@link PatientContext}, and delivers the result
     * to a given {@link AttachmentCallback}.
     *
     * @param dcsId                       The ID of the document to fetch.
     * @param organizationId              The ID of the organization that the document comes from. The document is treated as external when this is not blank.
     * @param useSourceEncryption         Whether or not to use source encryption for the document request.
     * @param callback                    The callback method to do work on the attachment returned from the service. May be null.
     */
    public static void fetchDocument(String dcsId, final String organizationId, boolean useSourceEncryption, final AttachmentCallback callback) {
        // Invoke the get attachments service
        final boolean isExternalService = !StringUtils.isBlank(organizationId);
        // The context is built from whatever user and patient are current at call time. A patient
        // switch made before the response arrives does not change the context used for the
        // follow-up blob request.
        final PatientContext context = ContextProvider.getInstance().getContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient());
        // Blob-resource tickets are always requested, which is why handleDocument must be able to
        // fetch bytes by blob ID.
        AttachmentServiceProvider.getService().createDocumentService(context, dcsId, organizationId, isExternalService, useSourceEncryption, true)
                .setCompleteListener(response -> handleDocument(callback, context, organizationId, response))
                .setErrorListener(error -> handleDocumentError(callback, error))
                .run();
    }
}
