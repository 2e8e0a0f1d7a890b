/*
 * Moshi-mapped page of locations whose hasNext decides whether another page should be fetched.
 */
package com.ixlato.lib.locations.api.responses

import com.squareup.moshi.Json

class LocationPageResponse(
    @Json(name = "current_page") val currentPage: String? = null,
    @Json(name = "data") val data: List<Location>? = null,
    @Json(name = "last_page") val lastPage: String? = null,
    @Json(name = "total") val total: String? = null
) {
    /**
     * Without both page markers, any data means more pages; with them, current "2" and last "2"
     * gives false.
     */
    val hasNext: Boolean
        get() = if (currentPage == null || lastPage == null)
            data.isNullOrEmpty() == false
        else
            currentPage != lastPage
}
