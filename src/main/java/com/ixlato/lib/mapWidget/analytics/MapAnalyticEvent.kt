/*
 * Fixed analytics events for the map widget; each singleton hands its constant name to the
 * constructor, and duetName reports that name back.
 */
package com.ixlato.lib.mapWidget.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class MapAnalyticEvent (
    private val analyticName: String
): DhTracker.Event() {
    override val duetName: String
        get() = analyticName

    /**
     * Recomputed on every read by passing the inherited firebaseData to getStringifiedMap.
     */
    override val duetData: String?
        get() = this.firebaseData.getStringifiedMap()
    
    object LocationMapViewed: MapAnalyticEvent("location_map_view")
    object CenterOnMeTapped: MapAnalyticEvent("find_a_location_map_center_tap")
    object MapLocationSelected: MapAnalyticEvent("location_map_location_selected")
}
