/*
 * Starts screen tracking for a fragment by reporting a locations screen's name and data through a
 * DhTracker, which defaults to the shared singleton.
 */
package com.ixlato.lib.locations.ui

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

/**
 * The function is inline with a reified type so that Frag::class.java can name the concrete
 * fragment class in the Screen.
 */
inline fun <reified Frag : DhBaseFragment> Frag.trackLocationScreen(
    analyticScreen: LocationsAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    // Name and data are resolved once, when tracking starts
    val analyticName = analyticScreen.analyticName
    val analyticBundle = analyticScreen.analyticDataAsMap.toBundle()
    dhTracker.startTrackingScreen(
        requireActivity(),
        object : DhTracker.Screen(Frag::class.java) {
            override fun getDuetName() =  analyticName

            // Both data getters read the one Bundle built above, so Duet and Firebase report
            // identical values.
            override fun getDuetData(): String? =  getStringifiedMap(analyticBundle)

            override fun getFirebaseData(): Bundle = analyticBundle
        }
    )
}
