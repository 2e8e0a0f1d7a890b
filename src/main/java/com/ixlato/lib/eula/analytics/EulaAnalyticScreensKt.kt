/*
 * Starts screen tracking for a fragment. The name and data of an EulaAnalyticScreens value are
 * wrapped in an anonymous DhTracker.Screen that is keyed by the fragment's class.
 */
@file:JvmName("EulaAnalyticScreensKt")

package com.ixlato.lib.eula.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

inline fun <reified Frag : DhBaseFragment> Frag.trackEulaScreen(
  analyticScreen: EulaAnalyticScreens,
  dhTracker: DhTracker = DhTrackerSingleton
) {
  val analyticName = analyticScreen.analyticName
  // The map is turned into a bundle once, so the Firebase data and the stringified Duet data both
  // come from that one bundle.
  val bundle = analyticScreen.analyticDataAsMap.toBundle()

  // Because Frag is reified, the class passed here is the type known at the call site, which may
  // differ from the runtime subclass.
  dhTracker.startTrackingScreen(requireActivity(), object : DhTracker.Screen<Frag>(Frag::class.java) {
    override val duetName: String get() = analyticName
    override val duetData: String? get() = bundle.getStringifiedMap()
    override val firebaseData: Bundle? get() = bundle
  })
}
