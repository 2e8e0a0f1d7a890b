/*
 * Converts landmark points of interest to and from database items, preferring the short name as
 * the name.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.GozioLandmarkPoiItem

/**
 * Example: shortName "Lobby" with name "Main Lobby" stores name "Lobby"; a null shortName keeps
 * name as given.
 */
fun GozioLandmarkPoi.toDb() = GozioLandmarkPoiItem(
    id = id,
    type = "landmark",
    name = shortName ?: name,
    shortName = shortName,
    description = description,
    hours = hours,
    media = media,
    mapLocation = mapLocation,
    parentId = parentId,

    )

fun GozioLandmarkPoiItem.toModel() = GozioLandmarkPoi(
    id = id,
    description = description,
    shortName = shortName,
    name = shortName ?: name,
    hours = hours,
    media = media,
    mapLocation = mapLocation,
    parentId = parentId,
)
