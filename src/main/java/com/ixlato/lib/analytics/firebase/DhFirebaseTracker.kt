/*
 * Forwards events and screen views to Firebase Analytics, cutting parameter names to 40 characters
 * and values to 100. Screen views are logged on a private background thread. When they are logged,
 * DhTrackerSingleton is read to tell a repeated screen apart from the one before it. When enabled
 * is false, collection is switched off and nothing is logged.
 */
package com.ixlato.lib.analytics.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.google.firebase.analytics.FirebaseAnalytics

class DhFirebaseTracker(context: Context, private val enabled: Boolean) : DhTracker {

    companion object {
        private const val BG_THREAD = "DhFirebaseTrackerThread"
        private const val eventParamValueLength = 100
        private const val eventParamNameLength = 40
    }

    private val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * Started in init and never stopped here; its looper runs every screen-view task.
     */
    private val bgThread = HandlerThread(BG_THREAD)

    init {
        // This applies to the whole FirebaseAnalytics instance, not only to calls made through
        // this tracker.
        firebase.setAnalyticsCollectionEnabled(enabled)
        bgThread.start()
    }

    override fun sendEvent(event: DhTracker.Event) {
        if (enabled) {
            firebase.logEvent(
                event.firebaseName.take(eventParamNameLength),
                event.firebaseData?.let { applyCharacterLimits(it) }
            )
        }
    }

    override fun <T> startTrackingScreen(activity: Activity, screen: DhTracker.Screen<T>) {
        if (enabled) {
            val handler = Handler(bgThread.looper)
            // A zero delay still defers the work, so the singleton is read only when the task
            // runs. By then it has normally recorded this screen as currentScreen.
            handler.postDelayed({
                val firebaseName = screen.firebaseName
                var screenClass = screen.screenClass.simpleName
                // A repeated screen gets the track size as prefix so it stays distinguishable
                with(DhTrackerSingleton) {
                    if (lastScreen != null) {
                        // For example, with three entries in track and the same class as
                        // lastScreen, "HomeActivity" becomes "3_HomeActivity". Sharing only the
                        // firebaseName is enough to trigger the prefix.
                        if (lastScreen!!.screenClass == screen.screenClass || lastScreen!!.firebaseName == screen.firebaseName) {
                            screenClass = "${track.size}_$screenClass"
                        }
                    }
                }

                firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                    putString(FirebaseAnalytics.Param.SCREEN_NAME, firebaseName.take(eventParamValueLength))
                    putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.take(eventParamValueLength))
                    // The bundle is added after the two standard parameters, so a key with the
                    // same name replaces them.
                    screen.firebaseData?.let { eventData -> applyCharacterLimits(eventData)?.let { putAll(it) } }
                })
            }, 0)
        }
    }

    override fun stopTrackingScreen() {
    }

    /**
     * Copies each entry with its key cut to 40 characters. Strings are cut to 100 characters, and
     * numbers are kept as they are. Any other value, including null, becomes its toString text cut
     * to 100 characters. Keys that share their first 40 characters collide, and the later one in
     * keySet order wins.
     */
    private fun applyCharacterLimits(source: Bundle): Bundle {
        val destination = Bundle()
        for (key in source.keySet()) {
            when (val v = source.get(key)) {
                is String -> destination.putString(key.take(eventParamNameLength), v.take(eventParamValueLength))
                is Int -> destination.putInt(key.take(eventParamNameLength), v)
                is Long -> destination.putLong(key.take(eventParamNameLength), v)
                is Float -> destination.putFloat(key.take(eventParamNameLength), v)
                is Double -> destination.putDouble(key.take(eventParamNameLength), v)
                else -> destination.putString(key.take(eventParamNameLength), v.toString().take(eventParamValueLength))
            }
        }
        return destination
    }
}
