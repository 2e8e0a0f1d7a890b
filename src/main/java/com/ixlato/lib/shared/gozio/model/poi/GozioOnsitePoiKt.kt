/*
 * Converts onsite points of interest between model and database item, copying each field by name
 * in both directions.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.GozioOnsitePoiItem

/**
 * Sets type to the fixed string "onsite"; all other fields, including priority and navInstruction,
 * pass through unchanged.
 */
fun GozioOnsitePoi.toDb() = GozioOnsitePoiItem(
    id = id,
    type = "onsite",
    name = name,
    shortName = shortName,
    description = description,
    hours = hours,
    media = media,
    mapLocation = mapLocation,
    parentId = parentId,
    visible = visible,
    searchable = searchable,
    displayAddress = displayAddress,
    actions = actions,
    categories = categories,
    tags = tags,
    arrivalImageUrl = arrivalImageUrl,
    departmentIds = departmentIds,
    priority = priority,
    navInstruction = navInstruction,
    )

/**
 * Reads no type field; the argument order differs from toDb without effect, since each value is
 * matched by parameter name.
 */
fun GozioOnsitePoiItem.toModel() = GozioOnsitePoi(
    id = id,
    name = name,
    shortName = shortName,
    description = description,
    hours = hours,
    media = media,
    mapLocation = mapLocation,
    parentId = parentId,
    visible = visible,
    displayAddress = displayAddress,
    searchable = searchable,
    actions = actions,
    categories = categories,
    tags = tags,
    arrivalImageUrl = arrivalImageUrl,
    departmentIds = departmentIds,
    priority = priority,
    navInstruction = navInstruction,

)
