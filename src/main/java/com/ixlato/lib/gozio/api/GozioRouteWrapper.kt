/*
 * Keeps a single routing service for the whole process. Callers configure it once with a map data
 * version and the manifest directory, then ask for travel info to a place map id or to a lat/lon
 * pair. Both lookups turn every failure into null: no configuration, missing inputs, thrown errors
 * and negative distances.
 */
package com.ixlato.lib.gozio.api

import android.content.Context
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPlaceMapId
import com.goziohealth.map.GZMPoiDistance
import com.goziohealth.map.GZMRoutingService
import timber.log.Timber

/**
 * Wraps GZMRoutingService. Its lookups return null until configure() has been called.
 */
object GozioRouteWrapper {
    /**
     * Set to true only by configure() and never cleared, so a second configure() call reconfigures
     * the same service.
     */
    private var configured: Boolean = false
    /**
     * Created once when the object is first used and shared by every lookup.
     */
    private val gzmRoutingService: GZMRoutingService = GZMRoutingService()

    fun isConfigured(): Boolean = configured

    /**
     * Configures the GZMRoutingService with the map data version and the manifest directory.
     */
    fun configure(mapDataVersion: Int, context: Context): GozioRouteWrapper {
        gzmRoutingService.configure(mapDataVersion, GozioManifestService.getManifestDirFullPath(context))
        configured = true
        // Returns the wrapper so a lookup can be chained right after configuration.
        return this
    }

    /**
     * @return Travel info between [userLocation] and [gzmPlaceMapId],
     *          or null if it couldn't be calculated or [configure] hasn't been called yet.
     */
    fun getTravelInfo(
        userLocation: GZMLocation?,
        gzmPlaceMapId: GZMPlaceMapId,
    ): GZMPoiDistance? {
        if (!configured) {
            Timber.e(IllegalStateException("You need to initialize GozioRouteWrapper!"))
            return null
        }

        // A null key is also rejected here, so the routing service only ever sees a non-empty key.
        if (gzmPlaceMapId.key.isNullOrEmpty()) {
            // A GZMPlaceMapId with an empty key yields a distance of 0.0, so it is skipped.
            Timber.d("0 distance for GZMPlaceMapId with an empty key: siteId=${gzmPlaceMapId.siteId}, buildingId=${gzmPlaceMapId.buildingId}, floorId=${gzmPlaceMapId.floorId}")
            return null
        } else {
            try {
                // A null userLocation skips the service call and gives null. A result with
                // negative distance, for example -1.0, is dropped by takeIf, while 0.0 is kept.
                return userLocation?.let { gzmRoutingService.getTravelInfo(gzmPlaceMapId, it, null) }
                    ?.takeIf { it.distance >= 0.0 }
            } catch (t: Throwable) {
                // The error is logged with the full place id, and control falls through to the
                // final return null.
                Timber.e(t, "Error getting travel info for siteId=${gzmPlaceMapId.siteId}, buildingId=${gzmPlaceMapId.buildingId}, floorId=${gzmPlaceMapId.floorId}, poiKey=${gzmPlaceMapId.key}")
            }
        }
        return null
    }

    /**
     * @return Travel info between [userLocation] and {[lat], [lon]},
     *          or null if it couldn't be calculated or [configure] hasn't been called yet.
     */
    fun getTravelInfo(
        userLocation: GZMLocation?,
        lat: Double?,
        lon: Double?,
    ): GZMPoiDistance? {
        if (!configured) {
            Timber.e(IllegalStateException("You need to initialize GozioRouteWrapper!"))
            return null
        }
        // All three inputs must be present. A missing lat or lon gives null without calling the
        // service.
        if (userLocation == null || lat == null || lon == null) return null

        return try {
            gzmRoutingService.getTravelInfo(lat, lon, userLocation, null)
                .takeIf { it.distance >= 0.0 }
        } catch (t: Throwable) {
            // A thrown error is logged with the coordinates, and the lookup gives null.
            Timber.e(t, "Error getting travel info for lat=$lat, lon=$lon")
            null
        }
    }
}
