/*
 * Models map search results as a closed family: the private constructor lets only the nested
 * OnSite and Building types extend it. Both share an id, a display name, coordinates and map
 * location ids. Each subclass passes its own title up as the shared name. toSearchItem turns a
 * POI into an item; an on-site POI first has its parent building and site looked up.
 */
package com.ixlato.lib.shared.gozio.model.search

import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

sealed class GozioSearchItem private constructor(
    open val id: Int,
    open val name: String?,
    open val poiLat: Double?,
    open val poiLon: Double?,
    open val mapLocationSiteId: Int?,
    open val mapLocationBuildingId: Int?,
    open val mapLocationFloorId: Int?,
    open val mapLocationMapKey: String?,
) {

    /**
     * A point of interest inside a site; siteName is held but not used by formattedDesc.
     */
    data class OnSite(
        override val id: Int,
        val title: String?,
        val siteName: String?,
        val buildingName: String?,
        val floorOfPoiInBuilding: String?,
        override val poiLat: Double?,
        override val poiLon: Double?,
        override val mapLocationSiteId: Int?,
        override val mapLocationBuildingId: Int?,
        override val mapLocationFloorId: Int?,
        override val mapLocationMapKey: String?,
        ): GozioSearchItem(
        id,
        title,
        poiLat,
        poiLon,
        mapLocationSiteId,
        mapLocationBuildingId,
        mapLocationFloorId,
        mapLocationMapKey
    ) {
        val formattedDesc: String
            get() {
                // With no building name the addendum is empty, so no leading comma appears.
                val buildingNameAddendum = if (buildingName.isNullOrEmpty()) "" else "$buildingName, "
                val middle = "$buildingNameAddendum${floorOfPoiInBuilding ?: ""}"
                // Trimming first exposes a trailing comma. For example, building "Main" with a
                // null floor gives "Main, ", which becomes "Main,"; removeSuffix then yields
                // "Main". A null building with floor "2" yields "2".
                return middle.trim().removeSuffix(",")
            }
    }

    /**
     * A whole building result, carrying its display address instead of floor details.
     */
    data class Building(
        override val id: Int,
        val title: String?,
        val formattedDisplayAddress: String?,
        override val poiLat: Double?,
        override val poiLon: Double?,
        override val mapLocationSiteId: Int?,
        override val mapLocationBuildingId: Int?,
        override val mapLocationFloorId: Int?,
        override val mapLocationMapKey: String?,
    ): GozioSearchItem(
        id,
        title,
        poiLat,
        poiLon,
        mapLocationSiteId,
        mapLocationBuildingId,
        mapLocationFloorId,
        mapLocationMapKey
    )
}

/**
 * Any POI subtype not listed here gives null instead of failing.
 */
suspend fun GozioPoi.toSearchItem(repository: GozioSharedRepository): GozioSearchItem? =
    when (this) {
        is GozioSitePoi -> this.toSearchItem()
        is GozioBuildingPoi -> this.toSearchItem()
        is GozioLandmarkPoi -> this.toSearchItem()
        is GozioOnsitePoi -> this.toSearchItem(repository)
        else -> null
    }

/**
 * Input order is kept, but unconvertible POIs are dropped, so the result can be shorter.
 */
suspend fun List<GozioPoi>.toSearchItems(repository: GozioSharedRepository): List<GozioSearchItem> =
    this.mapNotNull { it.toSearchItem(repository) }

/**
 * A site becomes a Building item with no building id set.
 */
private fun GozioSitePoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        title = this.name,
        formattedDisplayAddress = this.formattedDisplayAddress,
        poiLat = this.displayGeo.lat,
        poiLon = this.displayGeo.lon,
        mapLocationSiteId = this.mapLocation?.mapSiteId,
        mapLocationBuildingId = null,
        mapLocationFloorId = null,
        mapLocationMapKey = null,
    )
}

private fun GozioBuildingPoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        title = this.name,
        formattedDisplayAddress = this.formattedDisplayAddress,
        poiLat = this.displayGeo.lat,
        poiLon = this.displayGeo.lon,
        mapLocationSiteId = this.mapLocation?.mapSiteId,
        mapLocationBuildingId = this.mapLocation?.mapBuildingId,
        mapLocationFloorId = null,
        mapLocationMapKey = null,
    )
}

private suspend fun GozioOnsitePoi.toSearchItem(repository: GozioSharedRepository): GozioSearchItem.OnSite {
    // Request the parent of the POI to determine what building the on-site is in

    val parent = repository.getGozioPoiById(this.parentId)
    // Only a building parent supplies the building name, floors and coordinates. Any other parent
    // leaves them null.
    val building = when (parent) {
        is GozioBuildingPoi -> parent
        else -> null
    }
    // With no building, the parent itself is tried as the site. If the building has no parentId,
    // the site is null, because the parent is then a building.
    val site = when (val buildingParentId = building?.parentId) {
        null -> parent as? GozioSitePoi
        else -> repository.getGozioPoiById(buildingParentId) as? GozioSitePoi
    }
    // The floor label comes from the building floor whose id equals this POI's map floor id. It
    // stays null if nothing matches.
    val floor = building?.mapFloors?.firstOrNull { mapFloor ->
        mapFloor.mapFloorId == this.mapLocation?.mapFloorId
    }

    // Coordinates prefer the building's display point and fall back to the site's. The map ids
    // come from this POI, not from its parents.
    return GozioSearchItem.OnSite(
        id = this.id,
        title = this.name,
        siteName = site?.name,
        buildingName = building?.name,
        floorOfPoiInBuilding = floor?.name,
        poiLat = building?.displayGeo?.lat ?: site?.displayGeo?.lat,
        poiLon = building?.displayGeo?.lon ?: site?.displayGeo?.lon,
        mapLocationSiteId = this.mapLocation?.mapSiteId,
        mapLocationBuildingId = this.mapLocation?.mapBuildingId,
        mapLocationFloorId = this.mapLocation?.mapFloorId,
        mapLocationMapKey = this.mapLocation?.mapKey,
    )
}

/**
 * The address and coordinates are left empty.
 */
private fun GozioLandmarkPoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        title = this.name,
        formattedDisplayAddress = null,
        poiLat = null,
        poiLon = null,
        mapLocationSiteId = this.mapLocation?.mapSiteId,
        mapLocationBuildingId = this.mapLocation?.mapBuildingId,
        mapLocationFloorId = null,
        mapLocationMapKey = null,
    )
}
