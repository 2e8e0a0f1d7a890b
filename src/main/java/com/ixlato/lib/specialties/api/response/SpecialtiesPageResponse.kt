/*
 * Moshi maps one page of a specialties listing onto these classes, with the page counters and
 * total kept as nullable strings rather than numbers.
 */
package com.ixlato.lib.specialties.api.response

import com.squareup.moshi.Json

data class SpecialtiesPageResponse(
    @Json(name = "current_page") val currentPage: String? = null,
    @Json(name = "from") val from: String? = null,
    @Json(name = "to") val to: String? = null,
    @Json(name = "last_page") val lastPage: String? = null,
    @Json(name = "total") val total: String? = null,
    @Json(name = "data") val data: List<SpecialtyDataItem>? = null
) {
    /**
     * One specialty entry in the page's data list; any of its fields may be null.
     */
    data class SpecialtyDataItem(
        @Json(name = "id") val id: String? = null,
        @Json(name = "external_id") val externalId: String? = null,
        @Json(name = "name") val name: String? = null
    )
}
