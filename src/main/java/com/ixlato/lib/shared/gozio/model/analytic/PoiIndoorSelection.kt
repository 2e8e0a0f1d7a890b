/*
 * Carries ids, floor name and name of one indoor POI selection.
 */
package com.ixlato.lib.shared.gozio.model.analytic

data class PoiIndoorSelection(
    val id: Int,
    val buildingId: Int,
    val siteId: Int,
    val floorName: String,
    val name: String,
)
