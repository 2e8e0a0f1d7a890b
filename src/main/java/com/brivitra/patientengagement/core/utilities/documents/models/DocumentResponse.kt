/*
 * Gson wrapper holding one Attachment under the JSON key Attachment.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class DocumentResponse(
    @SerializedName("Attachment") var attachment: Attachment,
)
