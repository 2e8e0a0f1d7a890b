/*
 * Moshi model for a node response, holding optional destinations, each with an optional integer
 * id.
 */
package com.ixlato.lib.wayfinding.api.response

import com.squareup.moshi.Json

data class Node(
    @Json(name = "destinations")
    val destinations: List<Destination>? = null
) {

    data class Destination(
        @Json(name = "destinationId")
        val destinationId: Int? = null
    )

}
