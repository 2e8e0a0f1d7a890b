/*
 * Gson model of a scan result: raw bytes plus their extension and a reference, read from annotated
 * JSON keys.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class BlobScanResponse(
    @SerializedName("Data") val data: ByteArray,
    @SerializedName("FileExtension") val fileExtension: String,
    @SerializedName("BlobResourceTicket") val blobResourceTicket: String,
)
