/*
 * Fans each event and screen out to every registered backend tracker and keeps the ordered history
 * that DhFirebaseTracker reads to tag repeated screens. Entries with an empty duetName are logged
 * and dropped. URL tracking is delegated to an optional link tracker.
 */
package com.ixlato.lib.analytics.tracker

import android.app.Activity

import timber.log.Timber

object DhTrackerSingleton : DhTracker {

    private val trackers = mutableListOf<DhTracker>()

    private var linkTracker: DhLinkTracker? = null

    var currentScreen: DhTracker.Screen<*>? = null
        private set
    var lastScreen: DhTracker.Screen<*>? = null
        private set

    // Every sent event and tracked screen, in order
    val track = mutableListOf<DhTracker.Track>()

    fun addTracker(tracker: DhTracker): DhTrackerSingleton {

        // Duplicates are judged by exact runtime class, so a second instance of the same tracker
        // class throws. Returning this allows registrations to be chained.
        if (trackers.filter { d -> d::class.java == tracker::class.java }.isNotEmpty()) {
            throw IllegalStateException("DhTrackerSingleton trackers list already contains: $tracker")
        }

        trackers.add(tracker)
        return this
    }

    override fun sendEvent(event: DhTracker.Event) {
        if (event.duetName.isEmpty()) {
            Timber.e("DhAnalyticTracker.sendEvent: $event NOT SENT, there was no event name")
            return
        }
        Timber.d("DhAnalyticTracker.sendEvent: $event")
        trackers.forEach { tracker ->
            tracker.sendEvent(event)
        }
        // An event enters the history only after every backend has received it.
        track.add(event)
    }

    override fun <T> startTrackingScreen(activity: Activity, screen: DhTracker.Screen<T>) {

        if (screen.duetName.isEmpty()) {
            Timber.e("DhAnalyticTracker.startTrackingScreen: $screen NOT SENT, there was no screen name")
            return
        }
        Timber.d("DhAnalyticTracker.startTrackingScreen: $screen")

        // Both fields are updated before any backend runs, so backends see this screen as current
        // and the previous one as lastScreen.
        lastScreen = currentScreen
        currentScreen = screen
        track.add(screen)

        trackers.forEach { tracker ->
            tracker.startTrackingScreen(activity, screen)
        }
    }

    override fun stopTrackingScreen() {
        Timber.d("DhAnalyticTracker.stopTrackingScreen: $lastScreen")
        trackers.forEach { tracker -> tracker.stopTrackingScreen() }
    }

    fun setLinkTracker(linkTracker: DhLinkTracker){
        this.linkTracker = linkTracker
    }

    fun applyTrackingOnUrl(url: String): String {
        var result: String = url
        linkTracker?.let {
            // The URL is returned unchanged when no link tracker is set or when the link tracker
            // returns null.
            result = it.applyTrackingOnUrl(url) ?: url
        }

        return result
    }

}
