package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a request for a restricted-access token: the token and the user it
 * logs in.
 */
class GetRestrictedAccessTokenResponse {
    @SerializedName("Token")
    val token: String? = null

    @SerializedName("UserID")
    val userId: String? = null
}
