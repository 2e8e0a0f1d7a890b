/*
 * Parcelable map request holding a site, building, floor and optional POI key, a map mode and an
 * instruction choice that each carry an int flag, and optional destination data for navigation.
 */
package com.ixlato.lib.gozio.ui

import android.os.Parcelable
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
