/*
 * Keeps the list of the app's live activities, in the order they were created, from the
 * Application's activity lifecycle callbacks (AppApplication registers it). The link and
 * notification handlers read it to know whether the app already has a screen open.
 */
package com.ixlato.lib.component

import android.app.Activity
import android.app.Application
import android.os.Bundle

class DhLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * One live activity: its class name and identity hash, so two instances of one class differ.
     */
    data class Tracker(val clzz: String, val hash: Int)

    private val activities = mutableListOf<Tracker>()

    /**
     * A copy of the live activities, oldest first; empty when the app shows nothing.
     */
    @Synchronized
    fun getCurrentActivities(): List<Tracker> = activities.toList()

    @Synchronized
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity.toTracker())
    }

    @Synchronized
    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity.toTracker())
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    private fun Activity.toTracker() = Tracker(javaClass.canonicalName ?: javaClass.name, System.identityHashCode(this))
}
