/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the positioning
 * service. It has no positioning to do: it takes its mode and capture files and never reports a
 * location.
 */
package com.goziohealth.ips.service

import android.content.Context
import com.goziohealth.ips.GZMLocation

@Suppress("UNUSED_PARAMETER")
class GZMLocationService(
    context: Context,
    deviceId: String,
    locationReceived: (GZMLocation) -> Unit,
) {
    var mode: GZMServiceMode = GZMServiceMode.Off

    fun startPcapPlayback(path: String) {}
}
