/*
 * Maps a building point of interest between its model form and its database item form, field by
 * field in both directions.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.GozioBuildingPoiItem

/**
 * Copies every field across by name and sets type to the fixed string "building", so every item
 * built here carries that type whatever the input.
 */
fun GozioBuildingPoi.toDb() = GozioBuildingPoiItem(
    id = id,
    type = "building",
    name = name,
    shortName = shortName,
    description = description,
    displayAddress = displayAddress,
    actions = actions,
    categories = categories,
    defaultDestinationPlaceId = defaultDestinationPlaceId,
    departmentIds = departmentIds,
    destinationGeo = destinationGeo,
    displayGeo = displayGeo,
    formattedDisplayAddress = formattedDisplayAddress,
    mapDefaultFloorId = mapDefaultFloorId,
    mapEnabled = mapEnabled,
    mapLocation = mapLocation,

    hours = hours,
    media = media,
    mapFloors = mapFloors,
    parentId = parentId,
    searchable = searchable,
    visible = visible,
    tags = tags,

)

/**
 * The reverse mapping reads no type field; the other fields come back unchanged, so a model
 * converted to an item and back keeps the same values.
 */
fun GozioBuildingPoiItem.toModel() = GozioBuildingPoi(
    id = id,
    name = name,
    shortName = shortName,
    description = description,
    displayAddress = displayAddress,
    actions = actions,
    categories = categories,
    defaultDestinationPlaceId = defaultDestinationPlaceId,
    departmentIds = departmentIds,
    destinationGeo = destinationGeo,
    displayGeo = displayGeo,
    formattedDisplayAddress = formattedDisplayAddress,
    mapDefaultFloorId = mapDefaultFloorId,
    mapEnabled = mapEnabled,
    mapLocation = mapLocation,

    hours = hours,
    media = media,
    mapFloors = mapFloors,
    parentId = parentId,
    searchable = searchable,
    visible = visible,
    tags = tags,
    )
