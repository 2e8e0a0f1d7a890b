/*
 * Defines the contract shared by each analytics backend and by the fan-out singleton, along with
 * the Screen and Event descriptions they report. Each description names itself through duetName.
 * The Firebase and Adobe names and bundles default down that chain unless a subclass overrides
 * them.
 */
package com.ixlato.lib.analytics.tracker

import android.app.Activity
import android.os.Bundle

interface DhTracker {

    /**
     * Notifies analytics of an event that occurred. Each track parameter is optional,
     * DhAnalyticTracker implementations must handle the cases where they are not provided with
     * something
     */
    fun sendEvent(event: Event)

    /**
     * Notifies analytics that a screen appeared
     */
    fun <T> startTrackingScreen(activity: Activity, screen: Screen<T>)
    /**
     * Notifies analytics that the currently tracked screen disappeared
     */
    fun stopTrackingScreen()

    /**
     * A common supertype, so that events and screens can share one ordered history list in
     * DhTrackerSingleton.
     */
    interface Track {
        // THIS INTERFACE INTENTIONALLY LEFT BLANK
    }

    // Create a child of this class for every screen that should be tracked
    @Suppress("unused")
    abstract class Screen<T>(val screenClass: Class<T>) : Track {
        /**
         * The singleton drops any screen whose duetName is empty.
         */
        abstract val duetName: String
        open val firebaseName: String get() = duetName
        /**
         * Overriding only firebaseName also changes adobeName, because adobeName reads
         * firebaseName.
         */
        open val adobeName: String get() = firebaseName
        open val duetData: String? = null
        open val firebaseData: Bundle? = null
        open val adobeData: Bundle? get() = firebaseData
        open val overriderProfileId: String? = null
    }

    /**
     * Follows the same fallback chain as Screen: adobeName defaults to firebaseName, which
     * defaults to duetName.
     */
    abstract class Event : Track {
        abstract val duetName: String
        open val firebaseName: String get() = duetName
        open val adobeName: String get() = firebaseName
        open val duetData: String? = null
        open val firebaseData: Bundle? = null
        open val adobeData: Bundle? get() = firebaseData
        open val overrideProfileId: String? = null
    }

}
