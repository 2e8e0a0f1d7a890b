/*
 * The portal's push notices: Firebase hands a portal message to the app's messaging service,
 * which shows it as a notice; a tap on it opens the notification screen, which opens the app for
 * the patient to sign in. Signed in, the service asks the organization's server for the notice's
 * details once before showing it, and a tap opens the screen the details link to.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.pushnotifications.NotificationActivity
import org.junit.After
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
class PortalPushTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    /** Firebase delivers a portal message (its payload as the organization's server sends it) to the app's service. */
    private fun receivePush(): Notification {
        val payload = """{"customerID":"ORG-1","notificationID":"n1","messageTitle":"New message","alert":"You have a new message."}"""
        Robolectric.buildService(MyChartFcmPushListener::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("portal").setData(mapOf("payload" to payload)).build())
        val notices = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return Program.waitFor { shadowOf(notices).allNotifications.firstOrNull() }
    }

    @Test
    fun aTapOnAPortalNoticeOpensTheAppToSignIn() {
        Program.standIn("home", "portal").use {
            Program.startFromSplash()
            val notice = receivePush()
            assertEquals("New message", notice.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("You have a new message.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            val tap = shadowOf(notice.contentIntent).savedIntent
            assertEquals(NotificationActivity::class.java.name, tap.component?.className)
            Program.open<NotificationActivity>(tap)
            assertEquals(SplashActivity::class.java.name, Program.nextScreen().component?.className)
        }
    }

    @Test
    fun signedInTheNoticeShowsAfterOneDetailsRequest() {
        Program.standIn("home", "portal", "portal/push").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            assertEquals("You have a new message.", receivePush().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(1, server.requests().count { it.path == "/rest/PushNotifications/GetPushNotificationDetails" })
        }
    }

    @Test
    fun signedInATapOpensTheScreenTheNoticeLinksTo() {
        Program.standIn("home", "portal", "portal/messages", "portal/push-message").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            Program.open<NotificationActivity>(shadowOf(receivePush().contentIntent).savedIntent)
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MessagesActivity::class.java.name } }
        }
    }
}
