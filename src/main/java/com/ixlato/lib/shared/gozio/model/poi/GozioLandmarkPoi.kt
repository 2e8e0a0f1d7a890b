/*
 * Describes a landmark point of interest for kotlinx.serialization, mapping snake_case JSON keys
 * onto the GozioPoi members and adding an optional parent, hours, media and map location. Its type
 * and discoverability are fixed.
 */
package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Using the TYPE constant keeps the serial name and the constant in step for polymorphic decoding.
 */
@SerialName(GozioLandmarkPoi.TYPE)
@Serializable
data class GozioLandmarkPoi(
    override val id: Int,
    @SerialName("short_name") override val shortName: String?,
    override val name: String,
    override val description: String,
    @SerialName("parent_id") val parentId: Int?,
    val hours: GozioPoi.Hours?,
    @SerialName("map_location") val mapLocation: MapLocation?,
    val media: List<GozioPoi.Media> = emptyList(),
) : GozioPoi {
    // Fixed for landmarks; serialized but not part of copy/equals/hashCode/toString.
    override val poiType: GozioPoi.PoiType = GozioPoi.PoiType.Landmark
    override val searchable: GozioPoi.Discoverability = GozioPoi.Discoverability.Never

    companion object {
        const val TYPE = "landmark"
    }

    @Serializable
    data class MapLocation(
        @SerialName("map_site_id") val mapSiteId: Int,
        @SerialName("map_building_id") val mapBuildingId: Int,
        @SerialName("map_floor_id") val mapFloorId: Int,
        @SerialName("map_key") val mapKey: String?,
    ) {
        companion object {
            /**
             * Data-class equality makes any MapLocation with ids -1, -1, -1 and a null key equal
             * INVALID.
             */
            val INVALID = MapLocation(-1, -1, -1, null)
        }
    }
}
