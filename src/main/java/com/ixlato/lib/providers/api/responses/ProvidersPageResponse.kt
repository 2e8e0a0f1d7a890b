/*
 * Holds one page of provider search results and decides whether another page should be requested.
 */
package com.ixlato.lib.providers.api.responses

import com.squareup.moshi.Json

class ProvidersPageResponse(
    @Json(name = "current_page")
    val currentPage: String? = null,
    @Json(name = "data")
    val data: List<ProvidersSearchDataItem>? = null,
    @Json(name = "last_page")
    val lastPage: String? = null,
    @Json(name = "total")
    val total: String? = null,
) {
    val hasNext: Boolean
        get() {
            // Page numbers are compared as strings, so "2" and "5" gives true; when either is
            // missing, any non-empty data counts as having more.
            return if (currentPage != null && lastPage != null) {
                currentPage != lastPage
            } else data?.isNotEmpty() == true
        }
}
