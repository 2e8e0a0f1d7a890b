/*
 * Shared state of the notifications library: the app's state listener (given once at app start)
 * and the data of the notifications currently shown, kept by notification type so a repeat is not
 * posted twice and a dismissal can drop one entry or the whole type.
 */
package com.ixlato.lib.notifications

import android.content.Intent
import android.os.Parcelable
import com.ixlato.lib.component.DhLifecycleTracker

object DhNotificationsSingleton {

    /**
     * What the library needs to know of the app to open a tapped notification.
     */
    interface AppStateListener {
        val lifeCycleTracker: DhLifecycleTracker

        /**
         * The intents to start for a tapped notification while nobody is logged in.
         */
        fun getLoggedOutIntents(intentToLaunch: Intent, intentBackStack: List<Intent>): Array<Intent>

        fun isLoggedIntoApp(): Boolean
    }

    lateinit var appStateListener: AppStateListener
        private set

    private val shown = mutableMapOf<String, MutableList<Parcelable>>()

    @JvmStatic
    fun init(listener: AppStateListener) {
        appStateListener = listener
    }

    @Synchronized
    fun add(type: String, data: Parcelable) {
        shown.getOrPut(type) { mutableListOf() }.add(data)
    }

    @Synchronized
    fun exists(type: String, data: Parcelable): Boolean = shown[type]?.contains(data) == true

    @Synchronized
    fun remove(type: String, data: Parcelable) {
        shown[type]?.remove(data)
    }

    @Synchronized
    fun removeAll(type: String) {
        shown.remove(type)
    }
}
