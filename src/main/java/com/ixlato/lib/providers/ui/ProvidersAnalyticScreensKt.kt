/*
 * Reports a screen view for any DhBaseFragment by wrapping a ProvidersAnalyticScreens entry in a
 * tracker screen. The data map is converted to a Bundle once; that Bundle is the Firebase payload
 * and, in stringified form, the Duet data.
 */
@file:JvmName("ProvidersAnalyticScreensKt")

package com.ixlato.lib.providers.ui

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

/**
 * Helper to track screen views.
 */
inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticScreen: ProvidersAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    val analyticName = analyticScreen.analyticName
    val bundle = analyticScreen.analyticDataAsMap.toBundle()
    // requireActivity throws when the fragment is not attached, so call this only while it is
    // attached.
    dhTracker.startTrackingScreen(
        requireActivity(),
        object : DhTracker.Screen<Frag>(Frag::class.java) {
            override val duetName: String get() = analyticName
            override val duetData: String? get() = bundle.getStringifiedMap()
            override val firebaseData: Bundle? get() = bundle
        }
    )
}
