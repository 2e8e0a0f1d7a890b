/*
 * Holds one site point-of-interest record in the shape used for SQLDelight storage, with an
 * Adapter that bundles the column converters. Each converter turns a structured Kotlin field into
 * a Long or String column value and back. Fields with no converter in Adapter, such as the plain
 * strings and booleans, need none here.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

/**
 * The nullable fields shortName, defaultDestinationPlaceId, destinationGeo, geofence and
 * mapLocation may be absent. Every other field must be present.
 */
data class GozioSitePoiItem(
    val id: Int,
    val type: String,
    val name: String,
    val shortName: String?,
    val description: String,
    val searchable: GozioPoi.Discoverability,
    val visible: GozioPoi.Discoverability,
    val tags: List<String>,
    val categories: List<String>,
    val actions: List<GozioPoi.ActionLink>,
    val buildingPlaceIds: List<Int>,
    val defaultDestinationPlaceId: Int?,
    val departmentIds: List<String>,
    val destinationGeo: GozioPoi.DestinationGeo?,
    val displayAddress: GozioPoi.DisplayAddress,
    val displayGeo: GozioPoi.DisplayGeo,
    val formattedDisplayAddress: String,
    val geofence: GozioSitePoi.Geofence?,
    val hours: GozioPoi.Hours,
    val mapEnabled: Boolean,
    val mapLocation: GozioSitePoi.MapLocation?,
    val media: List<GozioPoi.Media>,
    val navigationEnabled: Boolean,
    val outdoorNavigationEnabled: Boolean,
    val parkingPlaceIds: List<Int>,
    val parkingType: GozioPoi.ParkingType
) {
    /**
     * The adapter types are non-null even for nullable fields, so a null value never reaches these
     * converters. Int ids are widened to Long columns. Lists and nested objects are stored as
     * String columns. The searchable and visible fields share a type but take separate adapters,
     * so they may be encoded differently.
     */
    class Adapter(
        val idAdapter: ColumnAdapter<Int, Long>,
        val searchableAdapter: ColumnAdapter<GozioPoi.Discoverability, String>,
        val visibleAdapter: ColumnAdapter<GozioPoi.Discoverability, String>,
        val tagsAdapter: ColumnAdapter<List<String>, String>,
        val categoriesAdapter: ColumnAdapter<List<String>, String>,
        val actionsAdapter: ColumnAdapter<List<GozioPoi.ActionLink>, String>,
        val buildingPlaceIdsAdapter: ColumnAdapter<List<Int>, String>,
        val defaultDestinationPlaceIdAdapter: ColumnAdapter<Int, Long>,
        val departmentIdsAdapter: ColumnAdapter<List<String>, String>,
        val destinationGeoAdapter: ColumnAdapter<GozioPoi.DestinationGeo, String>,
        val displayAddressAdapter: ColumnAdapter<GozioPoi.DisplayAddress, String>,
        val displayGeoAdapter: ColumnAdapter<GozioPoi.DisplayGeo, String>,
        val geofenceAdapter: ColumnAdapter<GozioSitePoi.Geofence, String>,
        val hoursAdapter: ColumnAdapter<GozioPoi.Hours, String>,
        val mapLocationAdapter: ColumnAdapter<GozioSitePoi.MapLocation, String>,
        val mediaAdapter: ColumnAdapter<List<GozioPoi.Media>, String>,
        val parkingPlaceIdsAdapter: ColumnAdapter<List<Int>, String>,
        val parkingTypeAdapter: ColumnAdapter<GozioPoi.ParkingType, String>
    )
}
