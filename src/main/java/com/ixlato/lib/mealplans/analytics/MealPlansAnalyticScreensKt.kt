/*
 * Starts screen tracking for any DhBaseFragment subtype by wrapping a meal plan screen name in an
 * anonymous DhTracker.Screen.
 */
package com.ixlato.lib.mealplans.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap

/**
 * Frag is reified so its class can be passed to DhTracker.Screen, and requireActivity means the
 * fragment must be attached when this is called.
 */
inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticScreen: MealPlansAnalyticScreens, dhTracker: DhTracker = DhTrackerSingleton
) {
    val analyticName = analyticScreen.analyticName
    // Screens are tracked without extra parameters
    val analyticBundle: Bundle? = null
    dhTracker.startTrackingScreen(this.requireActivity(), object : DhTracker.Screen<Frag>(Frag::class.java) {
        override val duetName: String
            get() = analyticName
        override val duetData: String?
            get() = getStringifiedMap(analyticBundle)
        override val firebaseData: Bundle?
            get() = analyticBundle
    })
}
