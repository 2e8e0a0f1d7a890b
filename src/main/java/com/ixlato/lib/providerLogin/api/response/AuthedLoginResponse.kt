/*
 * Holds the provider-login reply parsed by Moshi; both fields are nullable, so missing keys become
 * null.
 */
package com.ixlato.lib.providerLogin.api.response

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthedLoginResponse(
        @Json(name = "success") val success: Boolean?,
        @Json(name = "provider") val provider: ProviderResponse?
) : Parcelable
