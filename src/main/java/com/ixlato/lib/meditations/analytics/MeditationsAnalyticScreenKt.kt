/*
 * Starts screen tracking for a fragment by wrapping a MeditationsAnalyticScreen in an anonymous
 * DhTracker.Screen keyed by the fragment's concrete class.
 */
@file:JvmName("MeditationsAnalyticScreenKt")

package com.ixlato.lib.meditations.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap

/**
 * Inline and reified so that Frag::class.java names the caller's actual fragment type. It calls
 * requireActivity, so it must run while the fragment is attached.
 */
inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticScreen: MeditationsAnalyticScreen,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    val analyticName = analyticScreen.analyticName
    // Screens are tracked without extra analytic data
    val analyticBundle: Bundle? = null
    dhTracker.startTrackingScreen(requireActivity(), object : DhTracker.Screen<Frag>(Frag::class.java) {
        override val duetName: String
            get() = analyticName

        override val duetData: String?
            get() = analyticBundle.getStringifiedMap()

        override val firebaseData: Bundle?
            get() = analyticBundle
    })
}
