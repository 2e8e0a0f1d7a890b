package com.brivitra.patientengagement.core.utilities.documents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Web services that fetch the bytes of a blob resource (a document or an image) by its ticket.
 */
public interface IBlobResourceWebServiceAPI {

    /**
     * Fetches the blob for the context's patient (or user, for a plain user context).
     *
     * @param orgId the linked organization that holds the blob, or null for the user's own
     */
    @NonNull
    IWebService<byte[]> getBlobResource(@Nullable UserContext context, @Nullable String blobTicket, @Nullable String orgId);

    /**
     * Fetches the blob for the user.
     */
    @NonNull
    IWebService<byte[]> getUserBlobResource(@Nullable UserContext userContext, @Nullable String blobTicket, @Nullable String orgId);

    @NonNull
    default IWebService<byte[]> getGeneratedBlobResource(@Nullable UserContext userContext, @Nullable String blobTicket, @Nullable String orgId) {
        return getUserBlobResource(userContext, blobTicket, orgId);
    }
}
