/*
 * Names each providers screen for analytics and can attach key-value data. Only the detail screen
 * carries data; the others keep the empty default map. trackScreen reads both values when it
 * reports a view.
 */
package com.ixlato.lib.providers.ui

import com.ixlato.lib.providers.ui.detail.ProvidersDetailParams

/**
 * Screens of the providers feature with their analytic name and data.
 */
sealed class ProvidersAnalyticScreens(val analyticName: String, val analyticDataAsMap: Map<String, String> = mapOf()) {

    object MainView : ProvidersAnalyticScreens("provider_main_view")
    object FilterView : ProvidersAnalyticScreens("provider_filter_view")
    object SpecialtyView : ProvidersAnalyticScreens("provider_specialty_view")
    object ScheduleView : ProvidersAnalyticScreens("provider_request_view")
    data class DetailView(val params: ProvidersDetailParams) : ProvidersAnalyticScreens(
        "provider_detail_view",
        mapOf("id" to params.id, "name" to (params.name ?: ""))
    )
}
