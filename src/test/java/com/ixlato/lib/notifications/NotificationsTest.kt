/*
 * Notifications as a push posts them: a repeat of a shown push is not posted again until the
 * user swipes it away (the dismiss service forgets it and stops the notification sound). The tap
 * is proved in shell/AppLinkPushTest, its analytics event in analytics/AnalyticsTest.
 */
package com.ixlato.lib.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import com.ixlato.lib.notifications.dismiss.DhNotificationsDismissService
import com.ixlato.lib.notifications.notify.DhNotificationsSoundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NotificationsTest {

    private val manager get() = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun push() = Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onMessageReceived(
        RemoteMessage.Builder("sender@fcm").setData(mapOf(
            "type" to "app_link", "app_link" to "events", "subject" to "New event", "message" to "Join us", "id" to "1",
        )).build()
    )

    private fun posted(): Notification = Program.waitFor { shadowOf(manager).allNotifications.singleOrNull() }

    /** The next start of a service of [type] (a service other parts started is passed over). */
    private fun started(type: Class<*>): Intent = Program.waitFor {
        generateSequence { shadowOf(Program.app).nextStartedService }.firstOrNull { it.component?.className == type.name }
    }

    @Test
    fun swipedPushShowsAgainAndItsSoundStops() {
        Program.standIn("shell", "services").use {
            Program.startFromSplash()
            push()
            val shown = posted()
            // The user swipes it away; the same push coming in before the system reports the swipe
            // is still held as shown, so nothing new is posted.
            manager.cancelAll()
            push()
            Program.waitFor { true }
            assertTrue(shadowOf(manager).allNotifications.isEmpty())

            // The swipe runs the dismiss service, which forgets the push and stops the sound.
            shown.deleteIntent.send()
            val dismiss = started(DhNotificationsDismissService::class.java)
            Robolectric.buildService(DhNotificationsDismissService::class.java, dismiss).create().startCommand(0, 1)
            val sound = started(DhNotificationsSoundService::class.java)
            assertEquals("action_stop_playback", sound.action)
            Robolectric.buildService(DhNotificationsSoundService::class.java, sound).create().startCommand(0, 1)

            push()
            assertEquals("New event", posted().extras.getString(Notification.EXTRA_TITLE))
        }
    }
}
