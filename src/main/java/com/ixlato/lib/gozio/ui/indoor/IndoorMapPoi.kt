package com.ixlato.lib.gozio.ui.indoor

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * map data model
 * mapKey is the POI's key
 */
@Parcelize
data class IndoorMapPoi(
    val siteId: Int,
    val buildingId: Int,
    val floorId: Int,
    val mapKey: String?,
    val name: String,
    val shortName: String,
    val visible: Boolean,
) : Parcelable
