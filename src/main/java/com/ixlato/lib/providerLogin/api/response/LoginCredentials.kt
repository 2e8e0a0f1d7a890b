/*
 * Carries the invite code and NPI sent as the provider-login POST body; either may be null.
 */
package com.ixlato.lib.providerLogin.api.response

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginCredentials(
        @Json(name = "invite_code") val inviteCode: String?,
        @Json(name = "npi") val npi: String?
) : Parcelable
