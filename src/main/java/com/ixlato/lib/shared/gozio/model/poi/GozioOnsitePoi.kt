/*
 * Models an on-site point of interest decoded from JSON with kotlinx.serialization, mapping
 * snake_case keys onto Kotlin properties through SerialName. The outer class implements GozioPoi,
 * and its nested MapLocation and NavInstruction types describe where the place sits on a map and
 * how navigation to it behaves. Each nested type offers an INVALID instance built from -1 ids,
 * which callers can use in place of null.
 */
package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class serial name is TYPE, which polymorphic decoding matches against the type
 * discriminator. List properties default to empty, so a missing key decodes as an empty list.
 */
@SerialName(GozioOnsitePoi.TYPE)
@Serializable
data class GozioOnsitePoi(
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
    @SerialName("parent_id")
    val parentId: Int,
    @SerialName("department_ids")
    val departmentIds: List<String> = listOf(),
    @SerialName("display_address")
    val displayAddress: GozioPoi.DisplayAddress?,
    val hours: GozioPoi.Hours,
    @SerialName("map_location")
    val mapLocation: MapLocation?,
    val media: List<GozioPoi.Media> = listOf(),
    @SerialName("arrival_image_url")
    val arrivalImageUrl: String?,
    val priority: Float,
    @SerialName("nav_instruction")
    val navInstruction: NavInstruction?
): GozioPoi {

    companion object {
        /**
         * This must be a compile-time constant because the class-level SerialName annotation reads
         * it.
         */
        const val TYPE = "onsite"
    }

    // Serialized as an optional element, kept out of equals/hashCode/toString/copy
    override val poiType: GozioPoi.PoiType = GozioPoi.PoiType.Onsite

    /**
     * Places the point on a map by site, building and floor ids, with an optional key.
     */
    @Serializable
    data class MapLocation(
        @SerialName("map_site_id")
        val mapSiteId: Int,
        @SerialName("map_building_id")
        val mapBuildingId: Int,
        @SerialName("map_floor_id")
        val mapFloorId: Int,
        @SerialName("map_key")
        val mapKey: String?
    ) {
        companion object {
            /**
             * Data-class equality compares by value, so any location with all ids at -1 and a null
             * key equals this one.
             */
            val INVALID = MapLocation(
                mapSiteId = -1,
                mapBuildingId = -1,
                mapFloorId = -1,
                mapKey = null
            )
        }

    }

    /**
     * Optional guidance shown when navigating here, which may redirect to another map location or
     * place id.
     */
    @Serializable
    data class NavInstruction(
        @SerialName("accept_only")
        val acceptOnly: Boolean,
        @SerialName("image_url")
        val imageUrl: String?,
        @SerialName("redirect_map_location")
        val redirectMapLocation: RedirectMapLocation?,
        val message: String?,
        @SerialName("redirect_place_id")
        val redirectPlaceId: Int?,
    ) {
        @Serializable
        data class RedirectMapLocation(
            @SerialName("map_site_id")
            val mapSiteId: Int,
            @SerialName("map_building_id")
            val mapBuildingId: Int,
            @SerialName("map_floor_id")
            val mapFloorId: Int,
            @SerialName("map_key")
            val mapKey: String?
        ) {
            companion object {
                /**
                 * This uses the same -1 id pattern as MapLocation.INVALID, but the two are
                 * separate types and never compare equal.
                 */
                val INVALID = RedirectMapLocation(
                    mapSiteId = -1,
                    mapBuildingId = -1,
                    mapFloorId = -1,
                    mapKey = null
                )
            }
        }

        companion object {
            /**
             * The nested redirect is itself the INVALID sentinel, and redirectPlaceId is -1 rather
             * than null.
             */
            val INVALID = NavInstruction(
                acceptOnly = false,
                imageUrl = null,
                redirectMapLocation = RedirectMapLocation.INVALID,
                message = "",
                redirectPlaceId = -1
            )
        }
    }
}
