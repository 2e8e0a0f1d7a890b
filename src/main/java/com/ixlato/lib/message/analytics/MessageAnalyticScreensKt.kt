/*
 * Lets a DhBaseFragment report a message screen to a DhTracker. It wraps the screen's name and
 * parameter map in an anonymous DhTracker.Screen and starts tracking it against the fragment's
 * activity.
 */
@file:JvmName("MessageAnalyticScreensKt")

package com.ixlato.lib.message.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

/**
     * Extension method to track a message screen directly from the fragment.
     *
     * @receiver Frag : Receiver is your fragment which is a DhBaseFragment.
     * @param analyticScreen MessageAnalyticScreens : The screen we are tracking.
     * @param dhTracker DhTracker : Tracker Interface.  Defaults to DhTrackerSingleton.
     */
    inline fun <reified Frag : DhBaseFragment> Frag.trackMessageScreen(
        analyticScreen: MessageAnalyticScreens,
        dhTracker: DhTracker = DhTrackerSingleton
    ) {
        val name = analyticScreen.analyticName
        // The bundle is built once here, so getFirebaseData always returns this same instance and
        // getDuetData derives its map from it on every call.
        val bundle = analyticScreen.analyticDataAsMap.toBundle()
        dhTracker.startTrackingScreen(
            requireActivity(), object : DhTracker.Screen<Frag>(Frag::class.java) {
                override val duetName get() = name

                override val duetData get() = bundle.getStringifiedMap()

                override val firebaseData get() = bundle
            }
        )
    }
