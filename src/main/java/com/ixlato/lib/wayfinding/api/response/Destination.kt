/*
 * Holds a destination from wayfinding JSON and links it to the map node ids and category ids it
 * belongs to.
 */
package com.ixlato.lib.wayfinding.api.response

import com.squareup.moshi.Json

data class Destination(
    @Json(name = "destinationId")
    val destinationId: Int? = null,

    @Json(name = "nodeIds")
    val nodeIds: List<Int>? = null,

    @Json(name = "name")
    internal val nameTranslations: Translations? = null,

    @Json(name = "categoryIds")
    val categoryIds: List<Int>? = null,

    @Json(name = "keywords")
    val keywords: Translations? = null
) {
    /**
     * Each language maps to a list. Names use only its first entry, while keywords use the whole
     * list.
     */
    data class Translations(
        @Json(name = "en")
        val english: List<String>? = null,

        @Json(name = "es")
        val spanish: List<String>? = null
    )
}
