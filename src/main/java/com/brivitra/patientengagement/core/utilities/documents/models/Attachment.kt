/*
 * Gson model of a document attachment; each nullable property is read from the capitalized JSON
 * key named in its annotation.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName("FileExtension") val fileExtension: String?,
    @SerializedName("Label") val label: String?,
    @SerializedName("Data") val data: ByteArray?,
    @SerializedName("DcsId") val dcsID: String?,
    @SerializedName("BlobResourceTicket") val blobResourceTicket: String?,

)
