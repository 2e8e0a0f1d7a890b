/*
 * Wraps one extra building language code, read from the JSON ietf key, so it can be parcelled
 * along with Building.
 */
package com.ixlato.lib.wayfinding.api.response

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class BuildingLanguage(
    @Json(name = "ietf")
    val languageCode: String? = null
) : Parcelable
