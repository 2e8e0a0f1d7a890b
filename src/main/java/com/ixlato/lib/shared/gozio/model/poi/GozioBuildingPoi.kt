/*
 * Describes a building point of interest decoded from Gozio API JSON with kotlinx.serialization,
 * as one subtype of GozioPoi. The class-level SerialName ties it to the discriminator value in
 * TYPE, so polymorphic decoding of GozioPoi picks this class for building records. Keys without a
 * default value must be present in the input, while list keys may be left out and then decode to
 * empty lists. Floors and site coordinates are carried by the nested MapFloor and MapLocation
 * types.
 */
package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * PoI as represented by the Gozio API.
 */
@Serializable
@SerialName(GozioBuildingPoi.TYPE)
data class GozioBuildingPoi(
    override val id: Int,

    @SerialName("short_name")
    override val shortName: String?,
    override val name: String,
    override val description: String,

    override val searchable: GozioPoi.Discoverability,
    val visible: GozioPoi.Discoverability,

    val tags: List<String> = listOf(),
    val categories: List<String> = listOf(),
    val actions: List<GozioPoi.ActionLink> = listOf(),

    @SerialName("default_destination_place_id")
    val defaultDestinationPlaceId: Int?,
    @SerialName("department_ids")
    val departmentIds: List<String> = listOf(),
    @SerialName("destination_geo")
    val destinationGeo: GozioPoi.DestinationGeo?,
    @SerialName("display_geo")
    val displayGeo: GozioPoi.DisplayGeo,
    @SerialName("display_address")
    val displayAddress: GozioPoi.DisplayAddress,
    @SerialName("formatted_display_address")
    val formattedDisplayAddress: String,
    val hours: GozioPoi.Hours,

    @SerialName("map_default_floor_id")
    val mapDefaultFloorId: Int?,
    @SerialName("map_enabled")
    val mapEnabled: Boolean,
    @SerialName("map_floors")
    val mapFloors: List<MapFloor> = listOf(),
    @SerialName("map_location")
    val mapLocation: MapLocation?,

    val media: List<GozioPoi.Media> = listOf(),

    @SerialName("parent_id")
    val parentId: Int,
) : GozioPoi {
    // Always a building; only serialized when it differs from this default.
    override val poiType = GozioPoi.PoiType.Building

    /**
     * TYPE is a compile-time constant, which is what allows it to be used inside the SerialName
     * annotation on the class.
     */
    companion object {
        const val TYPE = "building"
    }

    /**
     * One floor of the building map, listed in mapFloors, with separate flags for whether it can
     * be shown and whether navigation is enabled on it; parkingPlaceIds may be absent from the
     * input.
     */
    @Serializable
    data class MapFloor(
        @SerialName("map_floor_id")
        val mapFloorId: Int,
        val name: String,
        @SerialName("short_name")
        val shortName: String?,
        @SerialName("navigation_enabled")
        val navigationEnabled: Boolean,
        @SerialName("map_enabled")
        val mapEnabled: Boolean,
        @SerialName("parking_place_ids")
        val parkingPlaceIds: List<Int> = listOf(),
    )

    /**
     * Both ids are required when decoding, because neither has a default value.
     */
    @Serializable
    data class MapLocation(
        @SerialName("map_site_id")
        val mapSiteId: Int,
        @SerialName("map_building_id")
        val mapBuildingId: Int
    ) {
        /**
         * As a data class compares by its fields, any MapLocation(-1, -1), not only this shared
         * instance, is equal to INVALID.
         */
        companion object {
            // Placeholder for a location that does not point to a real site or building.
            val INVALID = MapLocation(-1, -1)
        }
    }
}
