/*
 * Describes the screens reported to analytics, each with an event name and a string map of extra
 * data that is sent along with it.
 */
package com.ixlato.lib.specialties

import com.ixlato.lib.specialties.ui.detail.SpecialtiesDetailParams

sealed class SpecialtiesAnalyticScreens(
    val analyticName: String,
    val analyticDataAsMap: Map<String, String> = emptyMap(),
) {
    object MainView : SpecialtiesAnalyticScreens("specialty_main_view")

    class DetailView(
        val id: String,
        val name: String? = null,
    ) : SpecialtiesAnalyticScreens(
        analyticName = "specialty_detail_view",
        analyticDataAsMap = buildMap {
            put("id", id)
            /**
             * A null name is left out of the map rather than stored.
             */
            name?.let {
                put("name", it)
            }
        },
    ) {
        constructor(params: SpecialtiesDetailParams) :
            this(params.id, params.name)
    }
}
