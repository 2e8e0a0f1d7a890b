/*
 * Parcelable map request holding a site, building, floor and optional POI key, a map mode and an
 * instruction choice that each carry an int flag, and optional destination data for navigation.
 *
 * Turns Gozio POIs into indoor map POIs and label info, and drives the native map view from a
 * GozioSdkMapData. A GozioPoi passes through toMapPoi to become an IndoorMapPoi, and toLabel then
 * turns that into a GZMLabelInfo. showMap picks a plain map view, a POI view or navigation from
 * mapMode, and always sets the SDK mode flag last.
 */
package com.ixlato.lib.gozio.ui

import android.os.Parcelable
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMLabelInfo
import com.goziohealth.map.GZMMapViewNative
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.mapLocationBuildingId
import com.ixlato.lib.shared.gozio.model.poi.mapLocationFloorId
import com.ixlato.lib.shared.gozio.model.poi.mapLocationKey
import com.ixlato.lib.shared.gozio.model.poi.mapLocationSiteId
import com.ixlato.lib.shared.gozio.model.poi.visible
import kotlinx.parcelize.Parcelize

@Parcelize
data class GozioSdkMapData(
    val mapSiteId: Int,
    val mapBuildingId: Int,
    val mapFloorId: Int,
    val mapPoiKey: String?,
    val mapMode: MapMode = MapMode.Normal,
    val navInstruction: NavInstruction = NavInstruction.Default,
    val navData: NavigationData?
) : Parcelable
{
    enum class MapMode(val sdkFlag: Int)
    {
        Normal(0),
        Nav(1)
    }

    enum class NavInstruction(val flag: Int)
    {
        Default(0),
        Voice(1)
    }

    // navData has no default, so every caller must pass it, even when the value is null.
    @Parcelize
    data class NavigationData(
        val destinationPoiId: Int,
        val destinationMapSiteId: Int,
        val destinationMapBuildingId: Int,
        val destinationMapFloorId: Int,
        val destinationMapPoiKey: String?) : Parcelable
}

/**
 * Shared sentinel that toLabelWithMapKey returns when no POI matches, so every caller gets this
 * same mutable instance.
 */
val EMPTY_GOZIO_LABEL = GZMLabelInfo(false, -1, "", "").apply {
    type = 1
}

/**
 * Missing site, building or floor ids become -1, but the result is null only when the site id is
 * missing; a POI with site 5 and no floor still maps, with floorId -1. shortName falls back to
 * name, and visible is true only for Always discoverability.
 */
fun GozioPoi.toMapPoi(): IndoorMapPoi? = IndoorMapPoi(
    mapLocationSiteId ?: -1,
    mapLocationBuildingId ?: -1,
    mapLocationFloorId ?: -1,
    mapLocationKey,
    name,
    shortName ?: name,
    (visible == GozioPoi.Discoverability.Always)
).takeIf { it.siteId != -1 }

fun IndoorMapPoi.toLabel() = GZMLabelInfo(
    visible,
    -1,
    name,
    shortName,
    1
)

/**
 * Converts the GozioPoi to the long name of its indoor map label.
 *
 * Works best when a String is required for the label
 */
fun GozioPoi.toIndoorMapLabelString(): String? = toMapPoi()?.let {
    it.toLabel().longName
}

fun List<IndoorMapPoi>.toLabelWithMapKey(mapKey: String?): GZMLabelInfo {
    // The first POI with an equal mapKey wins when keys repeat; a null mapKey matches only a POI
    // whose own key is null.
    val poi = firstOrNull { it.mapKey == mapKey } ?: return EMPTY_GOZIO_LABEL
    return poi.toLabel()
}

fun GZMMapViewNative.showMap(data: GozioSdkMapData) {
    when (data.mapMode) {
        GozioSdkMapData.MapMode.Normal -> {
            centerMapOnUser(false)

            // A null or empty POI key shows the whole floor; otherwise the view focuses on that
            // POI.
            if (data.mapPoiKey.isNullOrEmpty()) {
                showMap(data.mapSiteId, data.mapBuildingId, data.mapFloorId, true)
            } else {
                showPOI(data.mapSiteId, data.mapBuildingId, data.mapFloorId, data.mapPoiKey)
            }
        }
        GozioSdkMapData.MapMode.Nav -> {
            centerMapOnUser(true)
            // Without navData nothing is shown or navigated, but the mode flag is still set below.
            data.navData?.let {
                showPOI(
                    it.destinationMapSiteId,
                    it.destinationMapBuildingId,
                    it.destinationMapFloorId,
                    it.destinationMapPoiKey
                )

                // The destination POI is shown first, then the map at data's own site, building
                // and floor, and only then does navigation start toward the destination.
                showMap(data.mapSiteId, data.mapBuildingId, data.mapFloorId, true)

                startNavigation(
                    it.destinationMapSiteId,
                    it.destinationMapBuildingId,
                    it.destinationMapFloorId,
                    it.destinationMapPoiKey
                )
            }
        }
        else -> { /* no-op */
        }
    }

    // Runs for every mode, including the no-op branch.
    setMapMode(data.mapMode.sdkFlag)
}
/**
 * Passes a location from indoor positioning on to the native map view.
 */
fun GZMMapViewNative.updateUserLocation(gzmLocation: GZMLocation) {
    // The region is sent as its enum ordinal, so reordering that enum changes the value passed.
    updateUserLocation(
        gzmLocation.siteId, gzmLocation.buildingId, gzmLocation.floorId, gzmLocation.region.ordinal, gzmLocation.x, gzmLocation.y, gzmLocation.accuracy, gzmLocation.heading, gzmLocation.timeStamp)
}
