package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a request to remove restricted-access tokens.
 */
class RemoveRestrictedAccessTokensResponse {
    @SerializedName("Success")
    val success: Boolean = false
}
