/*
 * Adapts DhTracker to SharedAnalyticsService. Events and screen starts both become stored events
 * stamped in epoch seconds, and startSyncingEvents begins the upload loop with a 5-second default
 * debounce.
 */
package com.ixlato.lib.milton.shared.common.analytics

import android.app.Activity
import com.ixlato.lib.analytics.tracker.DhTracker

class SharedAnalyticsTracker(private val analyticsService: SharedAnalyticsService): DhTracker {

    override fun sendEvent(event: DhTracker.Event) {
        analyticsService.sendEvent(event.duetName, event.duetData ?: "", System.currentTimeMillis() / 1000)
    }

    override fun <T> startTrackingScreen(activity: Activity, screen: DhTracker.Screen<T>) {
        analyticsService.sendEvent(screen.duetName, screen.duetData ?: "", System.currentTimeMillis() / 1000)
    }


    /**
     * Leaving a screen records nothing; only the start of a screen is stored as an event.
     */
    override fun stopTrackingScreen() {
    }

    fun startSyncingEvents(debounceTimeInSeconds: Long = DEFAULT_DEBOUNCE_TIME) {
        analyticsService.startSyncingEvents(debounceTimeInSeconds)
    }

    companion object {
        const val DEFAULT_DEBOUNCE_TIME = 5L
    }
}
