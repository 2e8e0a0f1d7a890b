/*
 * Converts Gozio building and floor points of interest into MapBuilding values for the floors
 * view.
 */
@file:JvmName("MapBuildingKt")

package com.ixlato.lib.gozio.ui.floors

fun com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.MapFloor.toBuildingFloor(selected: Boolean) =
    MapBuilding.Floor(name, mapFloorId, selected)

fun com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi.toMapBuilding(
    buildingShowing: Boolean,
    currentMapFloorId: Int
) = run {
    // If the map location is missing, both map ids become -1. A floor is selected only when its id
    // matches currentMapFloorId and the building is showing.
    MapBuilding(
        id,
        mapLocation?.mapBuildingId ?: -1,
        mapLocation?.mapSiteId ?: -1,
        parentId,
        name,
        buildingShowing,
        mapFloors.map { floor ->
            floor.toBuildingFloor(floor.mapFloorId == currentMapFloorId && buildingShowing)
        }
    )
}
