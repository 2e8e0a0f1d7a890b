/*
 * Holds a route's wayfinding distance, travel time and walkability, built directly or from an SDK
 * GZMPoiDistance plus the user's location.
 */
package com.ixlato.lib.gozio.api

import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance

data class GozioRouteResult(
    val wayfindingDistanceInFeet: Double?,
    val wayfindingTravelTimeInSeconds: Double?,
    val wayfindingIsFullyWalkable: Boolean
) {
    /**
     * Walkable only if the SDK says so and userLocation is non-null with validIPS true.
     */
    constructor(gzmPoiDistance: GZMPoiDistance, userLocation: GZMLocation?) : this(
        wayfindingDistanceInFeet = gzmPoiDistance.distance,
        wayfindingTravelTimeInSeconds = gzmPoiDistance.duration,
        wayfindingIsFullyWalkable = gzmPoiDistance.isFullyWalkable && userLocation?.validIPS == true
    )

    companion object {
        // Means no distance, no travel time and not walkable.
        val EMPTY = GozioRouteResult(null, null, false)
    }
}
