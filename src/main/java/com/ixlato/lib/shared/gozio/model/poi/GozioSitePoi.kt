/*
 * Converts between the site POI model and its stored item, GozioSitePoiItem, field by field in
 * both directions. toDb tags the item with the fixed type "site", and toModel does not read that
 * tag back. A round trip therefore keeps every other field unchanged. A field added to either
 * class must be mapped in both functions, or it is dropped on save or load.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.GozioSitePoiItem

/**
 * Every argument is named, so the order does not matter. The type string is the only value not
 * taken from the model.
 */
fun GozioSitePoi.toDb(): GozioSitePoiItem = GozioSitePoiItem (
        id = id,
        type = "site",
        shortName = shortName,
        name = name,
        description = description,
        searchable = searchable,
        visible = visible,
        tags = tags,
        categories = categories,
        actions = actions,
        buildingPlaceIds = buildingPlaceIds,
        defaultDestinationPlaceId =defaultDestinationPlaceId,
        departmentIds =departmentIds,
        destinationGeo =destinationGeo,
        displayAddress =displayAddress,
        displayGeo =displayGeo,
        formattedDisplayAddress = formattedDisplayAddress,
        geofence =geofence,
        hours = hours,
        mapEnabled =mapEnabled,
        mapLocation =mapLocation,
        media =media,
        navigationEnabled =navigationEnabled,
        outdoorNavigationEnabled =outdoorNavigationEnabled,
        parkingPlaceIds =parkingPlaceIds,
        parkingType = parkingType,
)

/**
 * Ignores the stored type, so it builds a GozioSitePoi from any item it is given. Callers must
 * choose site items before calling it.
 */
fun GozioSitePoiItem.toModel(): GozioSitePoi = GozioSitePoi (
        id = id,
        shortName = shortName,
        name = name,
        description = description,
        searchable = searchable,
        visible = visible,
        tags = tags,
        categories = categories,
        actions = actions,
        buildingPlaceIds =buildingPlaceIds,
        defaultDestinationPlaceId =defaultDestinationPlaceId,
        geofence =geofence,
        departmentIds =departmentIds,
        destinationGeo =destinationGeo,
        displayAddress =displayAddress,
        displayGeo =displayGeo,
        formattedDisplayAddress = formattedDisplayAddress,
        hours = hours,
        mapEnabled =mapEnabled,
        mapLocation =mapLocation,
        media =media,
        navigationEnabled =navigationEnabled,
        outdoorNavigationEnabled =outdoorNavigationEnabled,
        parkingPlaceIds =parkingPlaceIds,
        parkingType = parkingType,
)
