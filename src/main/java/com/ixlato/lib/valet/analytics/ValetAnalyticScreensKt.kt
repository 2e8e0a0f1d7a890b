/*
 * Builds a tracker screen from a valet screen name and the fragment's class, then starts tracking
 * it against the host activity.
 */
@file:JvmName("ValetAnalyticScreensKt")

package com.ixlato.lib.valet.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap

// Starts tracking the given screen for the calling fragment's type.
inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticScreen: ValetAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    val analyticName = analyticScreen.analyticName
    val analyticBundle: Bundle? = null
    val screen =
        object : DhTracker.Screen<Frag>(Frag::class.java) {
            override val duetName
                get() = analyticName
            override val duetData
                get() = analyticBundle.getStringifiedMap()
            override val firebaseData
                get() = analyticBundle
        }

    // requireActivity throws if the fragment is not attached, so call this only while attached.
    dhTracker.startTrackingScreen(requireActivity(), screen)
}
