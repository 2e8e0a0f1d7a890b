/*
 * A Timber tree that forwards messages at info level and above to Firebase Crashlytics as log
 * lines. It records attached throwables as exceptions only at error level. The companion's plant
 * switches Crashlytics collection on or off and installs the tree at most once.
 */
package com.ixlato.lib.crashreporting

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class DhCrashReportingTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // Verbose and debug messages never reach Crashlytics; other levels defer to Timber's
        // default check.
        return if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            false
        } else {
            super.isLoggable(tag, priority)
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (!isLoggable(tag, priority)) {
            return
        }

        FirebaseCrashlytics.getInstance().log(message)

        if (t != null) {
            if (priority == Log.ERROR) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
    }

    companion object {
        /**
         * This function is used to optionally plant (enable) a new crash reporting tree with your [configuration] of choice
         */
        @JvmStatic
        fun plant(reportCrashes: Boolean, configuration: (() -> Unit) ?= null) {
            // Runs on every call, so plant(false) turns collection off even after a tree was
            // planted earlier.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(reportCrashes)

            if (reportCrashes) {
                // Checking the planted trees stops repeated calls from adding a duplicate, and
                // configuration runs only when a tree is actually planted.
                if (Timber.forest().none {
                        it is DhCrashReportingTree
                    }) {

                    Timber.plant(DhCrashReportingTree())
                    configuration?.invoke()
                }
            }
        }
    }
}
