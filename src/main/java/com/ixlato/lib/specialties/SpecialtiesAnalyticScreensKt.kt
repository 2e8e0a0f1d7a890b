/*
 * Starts screen tracking for a fragment from a SpecialtiesAnalyticScreens value, using the reified
 * fragment type as the screen's class. The name and bundle are built once before the anonymous
 * screen is created, so its getters return those captured values.
 */
@file:JvmName("SpecialtiesAnalyticScreensKt")

package com.ixlato.lib.specialties

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

inline fun <reified Frag : DhBaseFragment> Frag.trackSpecialtiesScreen(
    analyticScreen: SpecialtiesAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton,
) {
    val name = analyticScreen.analyticName
    val bundle = analyticScreen.analyticDataAsMap.toBundle()
    // requireActivity throws if the fragment is not attached to an activity, so call this only
    // while it is.
    dhTracker.startTrackingScreen(
        activity = requireActivity(),
        screen = object : DhTracker.Screen<Frag>(
            screenClass = Frag::class.java,
        ) {
            override val duetName: String
                get() = name

            override val duetData: String?
                get() = bundle.getStringifiedMap()

            override val firebaseData: Bundle?
                get() = bundle
        },
    )
}
