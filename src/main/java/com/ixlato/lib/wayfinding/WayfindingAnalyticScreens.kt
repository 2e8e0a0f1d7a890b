/*
 * A closed set of wayfinding screens, each a singleton that carries the fixed name reported to
 * analytics; trackScreen reads analyticName when a screen is tracked.
 */
package com.ixlato.lib.wayfinding

internal sealed class WayfindingAnalyticScreens(val analyticName: String) {
    object MainView : WayfindingAnalyticScreens("wayfinding_main_view")
    object SelectPointView : WayfindingAnalyticScreens("wayfinding_select_point_view")
    object PathView : WayfindingAnalyticScreens("wayfinding_path_view")
    object CategoryView : WayfindingAnalyticScreens("wayfinding_select_category_view")
}
