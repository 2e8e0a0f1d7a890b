/*
 * Names each locations screen for analytics. Main and category views send no data, while the
 * detail view sends its location id and name, using an empty string when the name is null.
 */
package com.ixlato.lib.locations.ui

import com.ixlato.lib.locations.ui.detail.LocationDetailParams

sealed class LocationsAnalyticScreens(
    val analyticName: String,
    val analyticDataAsMap: Map<String, String> = mapOf()
) {
    object MainView : LocationsAnalyticScreens("location_main_view")

    object CategoryView : LocationsAnalyticScreens("location_category_view")

    data class DetailView(
        val params: LocationDetailParams
    ): LocationsAnalyticScreens(
        "location_detail_view",
        mapOf(
            "id" to params.id,
            "name" to (params.name ?: "")
        )
    )
}
