package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

/**
 * A restricted-access (device) token stored on the device: it lets the user see limited data,
 * such as the pre-login COVID status, without a full login.
 */
class RestrictedAccessToken(
    val type: IAuthenticationComponentAPI.RestrictedAccessTokenType?,
    val token: String?,
    private val username: String?,
    private val orgId: String?
) : IAuthenticationComponentAPI.IRestrictedAccessToken {

    override fun getOrgId(): String? = orgId

    override fun getUsername(): String? = username

    /** True when the token, its username and its organization are all stored. */
    override fun hasValues(): Boolean = !token.isNullOrBlank() && !username.isNullOrBlank() && !orgId.isNullOrBlank()
}
