/*
 * Holds one building that Moshi parses from wayfinding JSON; Parcelize lets it pass between
 * Android components in bundles.
 */
package com.ixlato.lib.wayfinding.api.response

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * If no id is supplied it is -1, and the other fields are null.
 */
@Parcelize
data class Building(
    @Json(name = "id")
    val id: Int = -1,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "lang")
    // This is the main language for the building. Look for additional languages in `otherLanguages`.
    val mainLanguage: String? = null,

    // These are the other languages for the building, in addition to `mainLanguage`.
    @Json(name = "buildingMobileLanguages")
    val otherLanguages: List<BuildingLanguage>? = null
) : Parcelable
