/*
 * Defines the main wayfinding screen's analytics events as a sealed set, each with a fixed event
 * name. duetName reuses that name, and duetData is built from firebaseData. As a result, whatever
 * an event puts into firebaseData also becomes its duetData.
 */
package com.ixlato.lib.wayfinding.ui.main

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class WayfindingMainAnalyticEvent(internal val analyticName: String): DhTracker.Event() {
    override val duetName: String
        get() = analyticName
    override val duetData: String?
        get() = firebaseData.getStringifiedMap()

    // --------------------------------
    // Tapped Swap Button
    object TapSwap: WayfindingMainAnalyticEvent("wayfinding_main_swap_tap")

    // --------------------------------
    // Tapped the Start Point Button
    object TapStartPoint : WayfindingMainAnalyticEvent("wayfinding_main_start_point_tap")

    // --------------------------------
    // Tapped the End Point Button
    object TapEndPoint : WayfindingMainAnalyticEvent("wayfinding_main_end_point_tap")

    // --------------------------------
    // Tapped the Avoid Stairs option
    data class TapAvoidStairs(val avoid: Boolean) : WayfindingMainAnalyticEvent("wayfinding_main_stairs_tap") {
        // A new Bundle is built on every read, so TapAvoidStairs(true) always gives avoid=true.
        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putBoolean("avoid", avoid)
            }
    }

    // --------------------------------
    // Tapped Start Wayfinding
    data class TapStartWayfinding(
        val startName: String,
        val startId: String,
        val destinationName: String,
        val destinationId: String,
        val avoidStairs: Boolean
    ) : WayfindingMainAnalyticEvent("wayfinding_main_start_tap") {
        /**
         * Each read builds the bundle from this instance's names, ids and stairs choice under
         * fixed keys. The object events keep the inherited firebaseData.
         */
        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("start", startName)
                putString("start_id", startId)
                putString("destination", destinationName)
                putString("destination_id", destinationId)
                putBoolean("avoid_stairs", avoidStairs)
            }
    }

}
