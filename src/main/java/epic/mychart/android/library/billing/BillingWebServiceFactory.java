/*
 * Declares how a web service that fetches a billing document is created from an optional user
 * context, the document lookup values and a flag for using a blob resource ticket.
 */
package epic.mychart.android.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface BillingWebServiceFactory {
    @NonNull
    IWebService<GetBillingDocumentResponse> createWebService(
            @Nullable UserContext userContext,
            String blobKey,
            String docType,
            String docId,
            String billSys,
            String earId,
            String pesId,
            boolean useBlobResourceTicket);
}
