/*
 * Carries one building's ids, display name, expansion flag and floor list across Android component
 * boundaries as a Parcelable.
 */
package com.ixlato.lib.gozio.ui.floors

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable data class for information shown on the map floors view
 */
@Parcelize
data class MapBuilding(
    val buildingId: Int,
    val mapBuildingId: Int,
    val mapSiteId: Int,
    val siteId: Int,
    val name: String,
    var expanded: Boolean,
    val floors: List<Floor>
) : Parcelable {
    /**
     * Selected marks the floor currently displayed on the map.
     */
    @Parcelize
    data class Floor(
        val name: String,
        val floorId: Int,
        val selected: Boolean
    ) : Parcelable
}
