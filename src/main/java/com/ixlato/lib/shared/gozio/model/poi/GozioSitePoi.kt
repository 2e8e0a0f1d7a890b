/*
 * Converts between the site POI model and its stored item, GozioSitePoiItem, field by field in
 * both directions. toDb tags the item with the fixed type "site", and toModel does not read that
 * tag back. A round trip therefore keeps every other field unchanged. A field added to either
 * class must be mapped in both functions, or it is dropped on save or load.
 * The site model itself follows the conversions.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.GozioSitePoiItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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
