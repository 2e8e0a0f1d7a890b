/*
 * Models map search results as a closed family: the private constructor lets only the nested
 * OnSite and Building types extend it. Both share an id, a display name, coordinates and map
 * location ids. Each subclass passes its own title up as the shared name.
 */
package com.ixlato.lib.shared.gozio.model.search

abstract class GozioSearchItem private constructor(
    open val id: Int,
    open val name: String?,
    open val poiLat: Double?,
    open val poiLon: Double?,
    open val mapLocationSiteId: Int?,
    open val mapLocationBuildingId: Int?,
    open val mapLocationFloorId: Int?,
    open val mapLocationMapKey: String?,
) {

    /**
     * A point of interest inside a site; siteName is held but not used by formattedDesc.
     */
    data class OnSite(
        override val id: Int,
        val title: String?,
        val siteName: String?,
        val buildingName: String?,
        val floorOfPoiInBuilding: String?,
        override val poiLat: Double?,
        override val poiLon: Double?,
        override val mapLocationSiteId: Int?,
        override val mapLocationBuildingId: Int?,
        override val mapLocationFloorId: Int?,
        override val mapLocationMapKey: String?,
        ): GozioSearchItem(
        id,
        title,
        poiLat,
        poiLon,
        mapLocationSiteId,
        mapLocationBuildingId,
        mapLocationFloorId,
        mapLocationMapKey
    ) {
        val formattedDesc: String
            get() {
                // With no building name the addendum is empty, so no leading comma appears.
                val buildingNameAddendum = if (buildingName.isNullOrEmpty()) "" else "$buildingName, "
                val middle = "$buildingNameAddendum ${floorOfPoiInBuilding ?: ""}"
                // Trimming first exposes a trailing comma. For example, building "Main" with a
                // null floor gives "Main,  ", which becomes "Main,"; removeSuffix then yields
                // "Main". A null building with floor "2" yields "2".
                val deweirded = middle.trim().removeSuffix(",")
                return deweirded
            }
    }

    /**
     * A whole building result, carrying its display address instead of floor details.
     */
    data class Building(
        override val id: Int,
        val title: String?,
        val formattedDisplayAddress: String?,
        override val poiLat: Double?,
        override val poiLon: Double?,
        override val mapLocationSiteId: Int?,
        override val mapLocationBuildingId: Int?,
        override val mapLocationFloorId: Int?,
        override val mapLocationMapKey: String?,
    ): GozioSearchItem(
        id,
        title,
        poiLat,
        poiLon,
        mapLocationSiteId,
        mapLocationBuildingId,
        mapLocationFloorId,
        mapLocationMapKey
    )
}
