/*
 * One entry of the location types list (GET locations/types): the id the map widget filters its
 * location search by (location_type_id).
 */
package com.ixlato.lib.mapWidget.api.response

import com.squareup.moshi.Json

data class MapIds(
    @Json(name = "id")
    val id: String? = null
)
