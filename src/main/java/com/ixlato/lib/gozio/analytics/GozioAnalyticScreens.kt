/*
 * A sealed set of analytics screens, each with a fixed event name and an optional map of extra
 * key/value data. The main and filter screens are singletons whose map is empty. The detail
 * screens copy the five fields of a PoiData into that map under snake_case keys.
 */
package com.ixlato.lib.gozio.analytics

sealed class GozioAnalyticScreens(
    val analyticName: String,
    val additionalScreenData: Map<String, String> = emptyMap()
) {
    object OutdoorMainView : GozioAnalyticScreens("gozio_main_view_outdoor")
    /**
     * The indoor and outdoor detail screens build the same five-key map and differ only in
     * analyticName. Changing a key here without changing it below splits one field across two
     * names.
     */
    class OutdoorDetailView(poiData: PoiData) : GozioAnalyticScreens(
        analyticName = "gozio_detail_view_outdoor",
        mapOf(
            "id" to poiData.id,
            "building_id" to poiData.buildingId,
            "site_id" to poiData.siteId,
            "floor_name" to poiData.floorName,
            "name" to poiData.name
        )
    )
    object IndoorMainView : GozioAnalyticScreens("gozio_main_view_indoor")
    class IndoorDetailView(poiData: PoiData) : GozioAnalyticScreens(
        analyticName = "gozio_detail_view_indoor",
        additionalScreenData = mapOf(
            "id" to poiData.id,
            "building_id" to poiData.buildingId,
            "site_id" to poiData.siteId,
            "floor_name" to poiData.floorName,
            "name" to poiData.name
        )
    )
    object FilterView : GozioAnalyticScreens("gozio_filter_view")

    /**
     * All fields are non-null Strings, so every detail map always holds all five keys, even when a
     * value is empty.
     */
    data class PoiData(
        val id: String,
        val buildingId: String,
        val siteId: String,
        val floorName: String,
        val name: String
    )

}
