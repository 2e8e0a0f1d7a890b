/*
 * Defines recorded packet-capture playback scenarios for debugging wayfinding. Each DebugPcapData
 * pairs a capture file name with a destination, and its default parameters derive the wayfinding
 * start, end and map data from that single NavigationData. Instances are Parcelable. The fields
 * marked IgnoredOnParcel, including the two Mvvm.Flow objects, are not written to the parcel and
 * are rebuilt by the constructor whenever an instance is created or unparceled. The companion
 * holds the fixed scenarios and exposes them in order through listOfData.
 */
package com.ixlato.lib.gozio

import android.os.Parcelable
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.GozioSdkMapData.MapMode
import com.ixlato.lib.gozio.ui.GozioSdkMapData.NavigationData
import com.ixlato.lib.gozio.ui.main.GozioMainFragment
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingFragment
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams.WayfindingEnd
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams.WayfindingStart
import com.ixlato.lib.mvvm.Mvvm
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Defaults may read navigationData because Kotlin evaluates default arguments left to right, so
 * navigationData must stay declared before the parameters that use it; callers that pass only
 * filePath and navigationData, as every companion entry does, get all other fields derived from
 * it.
 */
@Parcelize
data class DebugPcapData(
    val filePath: String,
    val navigationData: NavigationData,
    val mapVersion: Int = 4,
    private val wayfindingParamState: WayfindingStart =
        WayfindingStart(
            fromSiteId = navigationData.destinationMapSiteId,
            fromBuildingId = navigationData.destinationMapBuildingId,
            fromFloorId = navigationData.destinationMapFloorId,
            fromX = 0f,
            fromY = 0f
        ),
    val wayfindingParams: GozioWayfindingParams = GozioWayfindingParams(
        GozioSdkMapData(
            mapSiteId = navigationData.destinationMapSiteId,
            mapBuildingId = navigationData.destinationMapBuildingId,
            mapFloorId = navigationData.destinationMapFloorId,
            mapPoiKey = navigationData.destinationMapPoiKey,
            mapMode = MapMode.Nav,
            navData = navigationData
        ),
        GozioWayfindingParams.WayfindingStart(
            fromSiteId = navigationData.destinationMapSiteId,
            fromBuildingId = navigationData.destinationMapBuildingId,
            fromFloorId = navigationData.destinationMapFloorId,
            fromX = 0f,
            fromY = 0f
        ),
        WayfindingEnd(
            poiId = navigationData.destinationPoiId,
            toSiteId = navigationData.destinationMapSiteId,
            toBuildingId = navigationData.destinationMapBuildingId,
            toFloorId = navigationData.destinationMapFloorId,
            poiKey = navigationData.destinationMapPoiKey
        )
    )
) : Parcelable {
    // Recomputed from wayfindingParams on construction rather than parceled; with the defaults it
    // equals destinationMapSiteId, for example 101 for every companion entry.
    @IgnoredOnParcel
    val regionSiteId = wayfindingParams.wayfindingEnd.toSiteId

    // Each flow is handed this instance during construction, so it is built anew for every
    // instance, including unparceled ones, rather than restored from the parcel.
    @IgnoredOnParcel
    val wayfindingFlow: Mvvm.Flow = GozioWayfindingFragment.DebugPcapFlow(this)
    @IgnoredOnParcel
    val mainGozioFlow: Mvvm.Flow = GozioMainFragment.DebugPcapFlow(this)

    companion object {
        // Only filePath and navigationData are given, so the wayfinding start is the destination's
        // own site, building and floor at map point 0,0, and the end is the destination POI.
        private val redbird_cardiology_to_nourishment = DebugPcapData(
            filePath = "utsw-redbird-cardiology-to-nourishment.pcap",
            navigationData = NavigationData(
                destinationPoiId = 16906,
                destinationMapFloorId = 2,
                destinationMapBuildingId = 1,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "rb_1_nourish_1"
            )
        )
        private val to_admissions = DebugPcapData(
            filePath = "to_admissions.pcap",
            navigationData = NavigationData(
                destinationPoiId = 14476,
                destinationMapFloorId = 1,
                destinationMapBuildingId = 10,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "pv_uh1_316"
            )
        )
        private val to_parking = DebugPcapData(
            filePath = "to_parking.pcap",
            navigationData = NavigationData(
                destinationPoiId = 12633,
                destinationMapFloorId = 1,
                destinationMapBuildingId = 12,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "cu1_parking_level1"
            )
        )
        private val to_emergency_department_1 = DebugPcapData(
            filePath = "to_emergency_department_1.pcap",
            navigationData = NavigationData(
                destinationPoiId = 14303,
                destinationMapFloorId = 1,
                destinationMapBuildingId = 10,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "pv_uh1_003"
            )
        )
        // Shares its destination with to_emergency_department_1; only the capture file differs.
        private val to_emergency_department_2 = DebugPcapData(
            filePath = "to_emergency_department_2.pcap",
            navigationData = NavigationData(
                destinationPoiId = 14303,
                destinationMapFloorId = 1,
                destinationMapBuildingId = 10,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "pv_uh1_003"
            )
        )
        private val to_main_dining = DebugPcapData(
            filePath = "to_main_dining.pcap",
            navigationData = NavigationData(
                destinationPoiId = 14470,
                destinationMapFloorId = 1,
                destinationMapBuildingId = 10,
                destinationMapSiteId = 101,
                destinationMapPoiKey = "pv_uh1_510"
            )
        )

        // Companion properties initialize in declaration order, so this list must stay below the
        // entries it names or it would hold nulls; its order is the order callers see.
        val listOfData = listOf(
            redbird_cardiology_to_nourishment,
            to_admissions,
            to_parking,
            to_emergency_department_1,
            to_emergency_department_2,
            to_main_dining,
        )
    }
}
