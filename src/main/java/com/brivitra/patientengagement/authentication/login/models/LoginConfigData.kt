package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * Stores login configuration settings received as JSON.
 */
data class LoginConfigData(
    @SerializedName("AllowTrustedDevices")
    val allowTrustedDevices: Boolean = false,

    @SerializedName("CanRedirectToPasswordReset")
    val canRedirectToPasswordReset: Boolean = false,

    @SerializedName("MaskedEmail")
    val maskedEmail: String? = null,

    @SerializedName("MaskedPhone")
    val maskedPhone: String? = null,

    @SerializedName("MaxPasswordResetTriesReached")
    val maxPasswordResetTriesReached: Boolean = false,

    @SerializedName("SamlToken")
    val samlToken: String? = null,

    @SerializedName("TermsConditions")
    val termsConditions: String? = null,

    @SerializedName("TwoFactorAllowedDestinations")
    val twoFactorAllowedDestinations: String? = null,

    @SerializedName("RemoteProxyFollowUpRequired")
    var remoteProxyFollowUpRequired: Boolean = false,

    @SerializedName("TwoFactorStatus")
    val twoFactorStatus: TwoFactorAuthenticationStatus = TwoFactorAuthenticationStatus.Unknown
)
