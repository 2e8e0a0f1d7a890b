/*
 * App-link push: an app_link message from Firebase posts a notification with its subject and
 * text; tapping it opens the linked screen through the app's link activity.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.applinker.DhAppLinkerShadowActivity
import com.ixlato.lib.events.ui.EventsActivity
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppLinkPushTest {

    /**
     * The message goes straight to the listener's onMessageReceived instead of through Firebase,
     * and the check then follows the tap to the routed screen.
     */
    @Test
    fun appLinkPushNotifiesAndOpensTheLinkOnTap() {
        Program.standIn("shell").use {
            Program.startFromSplash() // an authenticated app
            val push = RemoteMessage.Builder("sender@fcm").setData(mapOf(
                "type" to "app_link", "app_link" to "events", "subject" to "New event", "message" to "Join us", "id" to "1",
            )).build()
            // Robolectric builds the listener, and create() runs its onCreate before the message
            // is delivered.
            Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onMessageReceived(push)

            val notifications = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // singleOrNull is null while no notification, or more than one, is posted, so only
            // exactly one notification satisfies the wait.
            val posted = Program.waitFor { shadowOf(notifications).allNotifications.singleOrNull() }
            assertEquals("New event", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
            assertEquals("Join us", posted.extras.getString(NotificationCompat.EXTRA_TEXT))

            // The tap starts the link, which the app's link activity takes and routes.
            posted.contentIntent.send()
            val link = Program.nextScreen()
            assertEquals("enterprise://events", link.dataString)
            // Resolves the link from the manifest's intent filters; the !! fails the test when no
            // activity takes it.
            val linkActivity = Program.app.packageManager.resolveActivity(link, 0)!!.activityInfo
            assertEquals(DhAppLinkerShadowActivity::class.java.name, linkActivity.name)
            // The resolved class is set on the intent so Robolectric opens that activity, which
            // then starts the screen checked next.
            Program.open<Activity>(link.setClassName(linkActivity.packageName, linkActivity.name))
            assertEquals(EventsActivity::class.java.name, Program.nextScreen().component?.className)
        }
    }
}
