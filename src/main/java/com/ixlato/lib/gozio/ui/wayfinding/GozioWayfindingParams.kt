/*
 * Packs the map data, a start position and a destination point of interest into one Parcelable
 * value, so a wayfinding request can be passed in a Bundle or Intent.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import android.os.Parcelable
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.goziohealth.ips.GZMLocation
import kotlinx.parcelize.Parcelize

@Parcelize
data class GozioWayfindingParams(
    val mapData: GozioSdkMapData,
    val wayfindingStart: WayfindingStart,
    val wayfindingEnd: WayfindingEnd
) : Parcelable {
    @Parcelize
    data class WayfindingStart(
        val fromSiteId: Int,
        val fromBuildingId: Int,
        val fromFloorId: Int,
        val fromX: Float,
        val fromY: Float
    ) : Parcelable {
        /**
         * Builds a start from a GZMLocation by copying its site, building and floor ids and
         * converting x and y with toFloat().
         */
        constructor(gzmLocation: GZMLocation) : this(
            gzmLocation.siteId,
            gzmLocation.buildingId,
            gzmLocation.floorId,
            gzmLocation.x.toFloat(),
            gzmLocation.y.toFloat()
        )
    }

    /**
     * The destination has no coordinates; it is named by a POI id and optional key plus its site,
     * building and floor.
     */
    @Parcelize
    data class WayfindingEnd(
        val poiId: Int,
        val toSiteId: Int,
        val toBuildingId: Int,
        val toFloorId: Int,
        val poiKey: String?
    ) : Parcelable
}
