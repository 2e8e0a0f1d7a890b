/*
 * Holds a site-kind point of interest decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped to camelCase properties through SerialName. List properties default to empty, so a
 * missing key decodes as an empty list. Nullable properties have no default, so under default Json
 * settings their keys must still be present, possibly as null. The nested Geofence and MapLocation
 * types each offer an INVALID constant.
 */
package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName sets the serial name to TYPE ("site"), which kotlinx.serialization
 * uses as the class discriminator value when this type is handled polymorphically.
 */
@Serializable
@SerialName(GozioSitePoi.TYPE)
data class GozioSitePoi(

    override val id: Int,

    @SerialName("short_name")
    override val shortName: String?,

    override val name: String,

    override val description: String,

    override val searchable: GozioPoi.Discoverability,

    val visible: GozioPoi.Discoverability,

    val tags: List<String> = emptyList(),

    val categories: List<String> = emptyList(),

    val actions: List<GozioPoi.ActionLink> = emptyList(),

    @SerialName("building_place_ids")
    val buildingPlaceIds: List<Int> = emptyList(),

    @SerialName("default_destination_place_id")
    val defaultDestinationPlaceId: Int?,

    @SerialName("department_ids")
    val departmentIds: List<String> = emptyList(),

    @SerialName("destination_geo")
    val destinationGeo: GozioPoi.DestinationGeo?,

    @SerialName("display_address")
    val displayAddress: GozioPoi.DisplayAddress,

    @SerialName("display_geo")
    val displayGeo: GozioPoi.DisplayGeo,

    @SerialName("formatted_display_address")
    val formattedDisplayAddress: String,

    val geofence: Geofence?,

    val hours: GozioPoi.Hours,

    @SerialName("map_enabled")
    val mapEnabled: Boolean,

    @SerialName("map_location")
    val mapLocation: MapLocation?,

    val media: List<GozioPoi.Media> = emptyList(),

    @SerialName("navigation_enabled")
    val navigationEnabled: Boolean,

    @SerialName("outdoor_navigation_enabled")
    val outdoorNavigationEnabled: Boolean,

    @SerialName("parking_place_ids")
    val parkingPlaceIds: List<Int> = emptyList(),

    @SerialName("parking_type")
    val parkingType: GozioPoi.ParkingType

) : GozioPoi {

    // Declared outside the constructor so it takes no part in equals, hashCode, toString and copy.
    override val poiType: GozioPoi.PoiType = GozioPoi.PoiType.Site

    // A circle given by a center coordinate pair and an integer radius.
    @Serializable
    data class Geofence(
        val center: Center,
        val radius: Int
    ) {

        @Serializable
        data class Center(
            val lat: Double,
            val lon: Double
        )

        @Suppress("unused")
        companion object {

            /**
             * Sentinel whose coordinates are Double.MAX_VALUE and whose radius is 0; decoding
             * never produces it, so callers must compare against it explicitly.
             */
            val INVALID = Geofence(
                center = Center(
                    lat = Double.MAX_VALUE,
                    lon = Double.MAX_VALUE
                ),
                radius = 0
            )
        }
    }

    @Serializable
    data class MapLocation(
        @SerialName("map_site_id")
        val mapSiteId: Int
    ) {

        @Suppress("unused")
        companion object {

            /**
             * Sentinel marking an absent map location with mapSiteId of -1.
             */
            val INVALID = MapLocation(
                mapSiteId = -1
            )
        }
    }

    @Suppress("unused")
    companion object {
        /**
         * Declared const so it can serve as the compile-time argument to the class's SerialName
         * annotation.
         */
        const val TYPE = "site"
    }
}
