/*
 * Holds a liaison's name, phone and url read from the matching JSON keys; any may be null.
 */
package com.ixlato.lib.providerLogin.api.response

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LiaisonResponse(
        @Json(name = "name") val name: String?,
        @Json(name = "phone") val phone: String?,
        @Json(name = "url") val url: String?
) : Parcelable
