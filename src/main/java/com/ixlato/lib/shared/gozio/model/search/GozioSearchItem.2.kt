/*
 * Turns points of interest into search result items. Site, building and landmark POIs map straight
 * to Building items from their own fields. On-site POIs become OnSite items only after the
 * repository looks up their parent and, when that parent is a building, the building's parent
 * site. These lookups are why the conversions suspend.
 */
package com.ixlato.lib.shared.gozio.model.search

import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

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
 * A site becomes a Building item with no buildingId set.
 */
private fun GozioSitePoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        name = this.name,
        subtitle = this.formattedDisplayAddress,
        lat = this.displayGeo.lat,
        lon = this.displayGeo.lon,
        siteId = this.mapLocation?.mapSiteId,
    )
}

private fun GozioBuildingPoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        name = this.name,
        subtitle = this.formattedDisplayAddress,
        lat = this.displayGeo.lat,
        lon = this.displayGeo.lon,
        siteId = this.mapLocation?.mapSiteId,
        buildingId = this.mapLocation?.mapBuildingId,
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
        name = this.name,
        siteName = site?.name,
        buildingName = building?.name,
        floorLabel = floor?.name,
        lat = building?.displayGeo?.lat ?: site?.displayGeo?.lat,
        lon = building?.displayGeo?.lon ?: site?.displayGeo?.lon,
        siteId = this.mapLocation?.mapSiteId,
        buildingId = this.mapLocation?.mapBuildingId,
        floorId = this.mapLocation?.mapFloorId,
        mapKey = this.mapLocation?.mapKey,
    )
}

/**
 * The subtitle and coordinates are left to the Building constructor's defaults.
 */
private fun GozioLandmarkPoi.toSearchItem(): GozioSearchItem.Building {
    return GozioSearchItem.Building(
        id = this.id,
        name = this.name,
        siteId = this.mapLocation?.mapSiteId,
        buildingId = this.mapLocation?.mapBuildingId,
    )
}
