package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter

/**
 * Row model for a building point of interest.
 */
data class GozioBuildingPoiItem (
    val id: kotlin.Int,
    val type: kotlin.String,
    val name: kotlin.String,
    val shortName: kotlin.String?,
    val description: kotlin.String,
    val searchable: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability,
    val visible: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability,
    val tags: kotlin.collections.List<kotlin.String>,
    val categories: kotlin.collections.List<kotlin.String>,
    val actions: kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.ActionLink>,
    val defaultDestinationPlaceId: kotlin.Int?,
    val departmentIds: kotlin.collections.List<kotlin.String>,
    val destinationGeo: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DestinationGeo?,
    val displayGeo: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayGeo,
    val displayAddress: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayAddress,
    val formattedDisplayAddress: kotlin.String,
    val hours: com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Hours,
    val mapDefaultFloorId: kotlin.Int?,
    val mapEnabled: kotlin.Boolean,
    val mapFloors: kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.MapFloor>,
    val mapLocation: com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.MapLocation?,
    val media: kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Media>,
    val parentId: kotlin.Int
) {


/**
 * Column adapters converting this row's typed columns to and from their database representations.
 */
class Adapter(
    val idAdapter: ColumnAdapter<kotlin.Int, kotlin.Long>,
    val searchableAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability, kotlin.String>,
    val visibleAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability, kotlin.String>,
    val tagsAdapter: ColumnAdapter<kotlin.collections.List<kotlin.String>, kotlin.String>,
    val categoriesAdapter: ColumnAdapter<kotlin.collections.List<kotlin.String>, kotlin.String>,
    val actionsAdapter: ColumnAdapter<kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.ActionLink>, kotlin.String>,
    val defaultDestinationPlaceIdAdapter: ColumnAdapter<kotlin.Int, kotlin.Long>,
    val departmentIdsAdapter: ColumnAdapter<kotlin.collections.List<kotlin.String>, kotlin.String>,
    val destinationGeoAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DestinationGeo, kotlin.String>,
    val displayGeoAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayGeo, kotlin.String>,
    val displayAddressAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayAddress, kotlin.String>,
    val hoursAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Hours, kotlin.String>,
    val mapDefaultFloorIdAdapter: ColumnAdapter<kotlin.Int, kotlin.Long>,
    val mapFloorsAdapter: ColumnAdapter<kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.MapFloor>, kotlin.String>,
    val mapLocationAdapter: ColumnAdapter<com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.MapLocation, kotlin.String>,
    val mediaAdapter: ColumnAdapter<kotlin.collections.List<com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Media>, kotlin.String>,
    val parentIdAdapter: ColumnAdapter<kotlin.Int, kotlin.Long>
)
}
