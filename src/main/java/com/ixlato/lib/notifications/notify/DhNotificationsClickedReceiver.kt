/*
 * Handles the broadcast sent when a notification is tapped, reading the four extras written by
 * getBroadcastIntent. It starts the dismiss service for the tapped notification and sends the
 * analytics event if there is one. It then asks the shared app state listener which activity
 * intents to start. A logged-out app gets the listener's own intents. A logged-in app gets just
 * the target when more than one activity is tracked, or otherwise the back stack followed by the
 * target.
 */
package com.ixlato.lib.notifications.notify

import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.notifications.DhNotificationsSingleton
import com.ixlato.lib.notifications.analytics.DhNotificationOpenedAnalytic
import com.ixlato.lib.notifications.dismiss.DhDismissData
import com.ixlato.lib.notifications.dismiss.DhNotificationsDismissService

/**
 * A receiver that goes off when a notification is clicked, overall it gets the different parts, puts together the intents based
 * on the supplied data and starts the activities (including the back stack).
 */
internal class DhNotificationsClickedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // On TIRAMISU and later the typed getParcelableExtra is used; older versions use the
        // untyped call with a safe cast, so a missing or wrongly typed extra ends at the throw.
        val intentToLaunch: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_INTENT_TO_LAUNCH, Intent::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(EXTRA_INTENT_TO_LAUNCH) as? Intent
        } ?: throw IllegalArgumentException("Error need an intent tto launch")

        val intentBackStack: Array<Intent> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayExtra(EXTRA_INTENT_BACK_STACK, Intent::class.java) ?: emptyArray()
        } else {
            // A missing back stack extra gives an empty array, leaving the target as the only
            // intent in the task stack below.
            intent.getParcelableArrayExtra(EXTRA_INTENT_BACK_STACK)?.mapNotNull { it as Intent }?.toTypedArray() ?: emptyArray()
        }
        val backStack = intentBackStack.toList()


        val extraNotificationOpenedAnalytic: DhNotificationOpenedAnalytic? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_EXTRA_ANALYTIC, DhNotificationOpenedAnalytic::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(EXTRA_EXTRA_ANALYTIC) as? DhNotificationOpenedAnalytic
        }
        val extraDismissData: DhDismissData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_DISMISS_DATA, DhDismissData::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(EXTRA_DISMISS_DATA) as? DhDismissData
        }

        // Dismissal runs on every click, before any activity starts, and the dismiss data passed
        // on may be null.
        DhNotificationsDismissService.start(context, extraDismissData)
        extraNotificationOpenedAnalytic?.let { DhTrackerSingleton.sendEvent(it) }

        val appStateListener: DhNotificationsSingleton.AppStateListener =
            DhNotificationsSingleton.appStateListener
        val lifeCycleTracker: DhLifecycleTracker = appStateListener.lifeCycleTracker


        val intents: Array<Intent> = if (appStateListener.isLoggedIntoApp()) {
            val activities: List<DhLifecycleTracker.Tracker>? = lifeCycleTracker.getCurrentActivities()
            // A null list or one tracked activity counts as no app screen being open, so the back
            // stack is built; two or more means the target is only placed on top.
            if (activities != null && activities.size > 1) {
                // An activity is already launched, just launch it on top
                arrayOf(intentToLaunch)
            } else {
                // Build the back stack so hitting back goes to the previous activities of the passed in intents
                val taskStackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
                // Back stack intents are added in array order with the target last, so pressing
                // back from the target walks the array from its end to its start.
                backStack.map { taskStackBuilder.addNextIntent(it) }

                taskStackBuilder.addNextIntent(intentToLaunch)
                taskStackBuilder.intents
            }
        } else {
            // In the logged-out state the listener gets the target and back stack and decides the
            // full list of intents.
            appStateListener.getLoggedOutIntents(intentToLaunch, backStack)
        }

        // The receiver context is not an Activity, so a new task is needed
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Started as one batch, so the last intent is shown and the earlier ones sit beneath it.
        context.startActivities(intents)
    }

    companion object {
        private const val EXTRA_INTENT_TO_LAUNCH = "extra_intent_to_launch"
        private const val EXTRA_INTENT_BACK_STACK = "extra_intent_back_stack"
        private const val EXTRA_EXTRA_ANALYTIC = "extra_analytic"
        private const val EXTRA_DISMISS_DATA = "extra_dismiss_data"

        /**
         * Stores the values under the private keys that onReceive reads back; a null analytics
         * event is stored as null and no tracker event is sent for it.
         */
        @JvmStatic
        fun getBroadcastIntent(
            context: Context, intentToLaunch: Intent, intentBackStack: Array<Intent>, dismissData: DhDismissData, analyticsEvent: DhNotificationOpenedAnalytic?
        ): Intent {
            return Intent(context, DhNotificationsClickedReceiver::class.java)
                .putExtra(EXTRA_INTENT_TO_LAUNCH, intentToLaunch)
                .putExtra(EXTRA_INTENT_BACK_STACK, intentBackStack)
                .putExtra(EXTRA_EXTRA_ANALYTIC, analyticsEvent)
                .putExtra(EXTRA_DISMISS_DATA, dismissData)
        }
    }
}
