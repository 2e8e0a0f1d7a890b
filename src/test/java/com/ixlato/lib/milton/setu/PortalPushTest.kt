/*
 * A portal push: a Firebase message that is not an app link goes on to the portal library, which
 * posts its notification with the title and text of the message's payload.
 */
package com.ixlato.lib.milton.setu

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.ixlato.app.enterprise.testing.Program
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
class PortalPushTest {

    @Test
    fun aPortalPushShowsThePortalsNotification() {
        Program.standIn("shell").use {
            Program.startFromSplash()
            val push = RemoteMessage.Builder("sender@fcm").setData(mapOf(
                "payload" to """{"messageTitle":"Portal","alert":"A new test result is ready.","customerID":"org-1"}""",
            )).build()
            Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onMessageReceived(push)

            val notifications = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val posted = Program.waitFor { shadowOf(notifications).allNotifications.singleOrNull() }
            assertEquals("Portal", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
            assertEquals("A new test result is ready.", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
        }
    }
}
