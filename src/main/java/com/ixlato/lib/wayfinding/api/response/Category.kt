/*
 * Holds a category from wayfinding JSON whose name arrives as an object keyed by language code,
 * kept here as English and Spanish fields.
 */
package com.ixlato.lib.wayfinding.api.response

import com.squareup.moshi.Json

data class Category(
    @Json(name = "id")
    val id: Int? = null,

    @Json(name = "name")
    internal val nameTranslations: NameTranslations? = null
) {
    data class NameTranslations(
        @Json(name = "en")
        val english: String? = null,

        @Json(name = "es")
        val spanish: String? = null
    )
}
