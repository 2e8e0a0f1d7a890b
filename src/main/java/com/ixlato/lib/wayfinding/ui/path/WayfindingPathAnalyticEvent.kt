/*
 * Defines the fixed set of wayfinding path analytics events as singleton objects, each passing its
 * event name to the base constructor for DhTracker to report.
 */
package com.ixlato.lib.wayfinding.ui.path

import com.ixlato.lib.analytics.tracker.DhTracker

sealed class WayfindingPathAnalyticEvent(internal val analyticName: String) :
    DhTracker.Event() {
    /**
     * Returns the constructor string unchanged, so each object reports exactly its own literal
     * name.
     */
    override val duetName get(): String = analyticName

    object WayfindingIntroDismissed : WayfindingPathAnalyticEvent("wayfinding_path_intro_dismissed")
    object WayfindingEndViewed : WayfindingPathAnalyticEvent("wayfinding_path_end_view")
    object TapWayfindingPathReset :
        WayfindingPathAnalyticEvent("wayfinding_path_restart_tap")

    object TapWayfindingPathDone :
        WayfindingPathAnalyticEvent("wayfinding_path_done_tap")

    object WayfindingNavBack : WayfindingPathAnalyticEvent("wayfinding_path_back")
    object WayfindingNavForward : WayfindingPathAnalyticEvent("wayfinding_path_forward")
}
