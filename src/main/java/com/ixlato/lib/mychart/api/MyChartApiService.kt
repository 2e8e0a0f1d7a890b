/*
 * Holds the layout endpoint path and the query key for the initial-screen flag.
 */
package com.ixlato.lib.mychart.api

interface MyChartApiService {
    companion object {
        const val API_MY_CHART_LAYOUT = "layout_settings/my_chart"
        const val MY_CHART_INITIAL_SCREEN_PARAMS = "initialScreen"
    }
}
