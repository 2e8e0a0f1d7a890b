/*
 * Moshi model of a response that lists four downloadable data sets: assets, data, navigation and
 * POIs. Each set carries a last-updated value and one or more URLs. Every field is nullable and
 * defaults to null, so a missing key still parses.
 */
package com.ixlato.lib.gozio.api.response

import com.squareup.moshi.Json

data class GozioDataResponse(
    @Json(name = "assets") val gozioAssets: GozioAssets? = null,
    @Json(name = "gozio_data") val gozioData: GozioData? = null,
    @Json(name = "navigation") val gozioNavigation: GozioNavigation? = null,
    @Json(name = "gozio_pois") val gozioPoiData: GozioPoiData? = null,
) {
    data class GozioAssets(
        @Json(name = "last_updated") val lastUpdated: Long? = null,
        @Json(name = "source") val sourceZipUrl: String? = null,
    )

    data class GozioData(
        @Json(name = "last_updated") val lastUpdated: Long? = null,
        @Json(name = "source") val sourceZipUrl: String? = null,
    )

    /**
     * Navigation is the only set with two URLs: one for the navigation JSON and one for the voice
     * navigation JSON.
     */
    data class GozioNavigation(
        @Json(name = "last_updated") val lastUpdated: Long? = null,
        @Json(name = "navigation") val navigationJsonUrl: String? = null,
        @Json(name = "navigation_voice") val navigationVoiceJsonUrl: String? = null,
    )

    data class GozioPoiData(
        @Json(name = "last_updated") val lastUpdated: Long? = null,
        @Json(name = "source") val sourceJsonUrl: String? = null,
    )
}
