/*
 * Extension that starts analytics tracking of a wayfinding screen for any DhBaseFragment, sending
 * the screen's analyticName as the name with no Firebase bundle.
 */
package com.ixlato.lib.wayfinding

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap

internal inline fun <reified Frag : DhBaseFragment> Frag.trackScreen(
    analyticScreen: WayfindingAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    val screenName = analyticScreen.analyticName
    // Being inline with a reified type lets Frag::class.java give the caller's concrete fragment
    // class; requireActivity throws if the fragment is not attached, so call this only while it is
    // attached.
    dhTracker.startTrackingScreen(requireActivity(), object : DhTracker.Screen<Frag>(Frag::class.java) {
        override val duetData get(): String? = (null as Bundle?).getStringifiedMap()
        override val firebaseData get(): Bundle? = null
        override val duetName get(): String = screenName
    })
}
