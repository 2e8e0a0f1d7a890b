/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the positioning
 * service. It has no beacons to read: set to WayFinding, it reports one valid on-site position at
 * the centre of the configuration's first site region; it takes capture files and plays none.
 */
package com.goziohealth.ips.service

import android.content.Context
import com.goziohealth.ips.GZMLocation

@Suppress("UNUSED_PARAMETER")
class GZMLocationService(
    context: Context,
    deviceId: String,
    private val locationReceived: (GZMLocation) -> Unit,
) {
    var mode: GZMServiceMode = GZMServiceMode.Off
        set(value) {
            field = value
            val region = (value as? GZMServiceMode.WayFinding)?.config?.siteRegions?.firstOrNull() ?: return
            locationReceived(GZMLocation().apply {
                siteId = region.siteId
                coreLatitude = region.latitude
                coreLongitude = region.longitude
                validIPS = true
                offSite = false
            })
        }

    fun startPcapPlayback(path: String) {}
}
