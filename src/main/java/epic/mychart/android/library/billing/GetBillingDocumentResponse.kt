package epic.mychart.android.library.billing

import com.google.gson.annotations.SerializedName

/**
* @param fileExtension The extension of the file.
* @param data The document data.
* @param blobResourceTicket The blob resource ticket.
*/
internal class GetBillingDocumentResponse(
    @SerializedName("Data") val data: ByteArray?,
    @SerializedName("FileExtension") val fileExtension: String?,
    @SerializedName("BlobResourceTicket") val blobResourceTicket: String?,
    @SerializedName("DecryptedDocID") val decryptedDocID: String?
) {
    /**
     * Prints the byte contents of data; the default array toString would give only an identity.
     */
    override fun toString(): String {
        val dataString = data?.contentToString() ?: "null"
        return "GetBillingDocumentResponse(data=$dataString, fileExtension=$fileExtension, " +
                "blobResourceTicket=$blobResourceTicket, decryptedDocID=$decryptedDocID)"
    }

    // Equality is based only on the blob resource ticket
    override fun equals(other: Any?) = (other is GetBillingDocumentResponse) && (blobResourceTicket == other.blobResourceTicket)

    /**
     * Matches equals: a null ticket hashes to 0, and two responses with null tickets are equal.
     */
    override fun hashCode() = blobResourceTicket?.hashCode() ?: 0
}
