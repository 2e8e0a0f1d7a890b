/*
 * Wraps a location service so callers can start wayfinding over a list of map regions, replay a
 * recorded capture file through it, and switch it off. startService must run first: it creates the
 * service, whose callback caches each fix in lastLocation and posts it on the Rx2 bus, and
 * startPcapPlayback throws without it.
 */
package com.ixlato.lib.gozio

import android.content.Context
import com.ixlato.lib.gozio.api.GozioManifestService
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.shared.gozio.model.GozioMapRegion
import com.goziohealth.ips.GZMLocation
import com.goziohealth.ips.config.GZMSiteFiducial
import com.goziohealth.ips.config.GZMSiteRegion
import com.goziohealth.ips.config.GZMWayFindingConfig
import com.goziohealth.ips.service.GZMLocationService
import com.goziohealth.ips.service.GZMServiceMode
import java.io.File

class GZMLocationServiceWrapper {
    private var service: GZMLocationService? = null
    /**
     * Most recent fix from the service callback; null until the first arrives, and shutdown leaves
     * it unchanged.
     */
    var lastLocation: GZMLocation? = null

    fun startService(context: Context, mapRegionList: List<GozioMapRegion>) {
        service = GZMLocationService(
            context,
            getUniqueDeviceID(context),
            locationReceived = {
                lastLocation = it
                Rx2Bus.getInstance().post(GozioLocationService.GZMLocationRxBusEvent(it))
            }
        )

        service?.mode = GZMServiceMode.WayFinding(
            GZMWayFindingConfig(
                getManifestPath(context),
                mapRegionList.map {
                    // One site region per map region, in the same order, with 0f and a default
                    // fiducial for every site.
                    GZMSiteRegion(
                        it.mapSiteId,
                        it.hasIps,
                        it.latitude,
                        it.longitude,
                        it.radius,
                        it.hasOutdoorIps,
                        0f,
                        GZMSiteFiducial()
                    )
                }
            )
        )
    }

    fun startPcapPlayback(context: Context, filePath: String) {
        val pcapPath = getManifestPath(context) + "/" + filePath
        var isPrivateStorage = false
        // listFiles returns null when the manifest directory is missing, so the !! throws there;
        // only an exact file name directly in that directory matches.
        for (file in File(getManifestPath(context)).listFiles()!!) {
            if (file.name == filePath) {
                isPrivateStorage = true
            }
        }
        // The file check runs before the service check, so a missing capture is reported even when
        // the service is also null.
        if (isPrivateStorage) {
            if (service != null) {
                service?.startPcapPlayback(pcapPath)
            } else {
                throw IllegalStateException("Cannot start PCAP playback. Service is null")
            }
        } else {
            throw IllegalStateException("Cannot find PCAP at $pcapPath")
        }
    }

    fun shutdown() {
        // Only switches the mode off; the service stays assigned, so a later startPcapPlayback
        // still passes its null check.
        service?.mode = GZMServiceMode.Off
    }

    companion object {
        private fun getManifestPath(context: Context) =
            "${GozioManifestService.getManifestDir(context).absolutePath}/"
    }

}
