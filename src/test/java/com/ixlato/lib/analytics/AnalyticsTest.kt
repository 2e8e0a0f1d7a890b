/*
 * Analytics and crash reporting as the app sets them up at its start: an event (a tapped push)
 * goes out to every tracker, the platform's batch upload among them (standin/services); and the
 * crash-reporting tree is planted with collection on.
 */
package com.ixlato.lib.analytics

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.RemoteMessage
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.crashreporting.DhCrashReportingTree
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import timber.log.Timber
import java.time.Duration

/**
 * Robolectric runs these tests with the application loaded lazily, and each test starts its
 * program only through Program and resets it first.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AnalyticsTest {

    /**
     * Runs before each test so that program state left by an earlier test in the same JVM can't
     * count toward this one's upload or trees.
     */
    @Before
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun tappedPushIsCountedInTheAnalyticsUpload() {
        Program.standIn("shell", "services").use { server ->
            Program.startFromSplash()
            // The push listener service is built and fed an FCM message directly, as FCM would
            // deliver it; the app_link and id data decide what the posted notification opens.
            Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("sender@fcm").setData(mapOf(
                    "type" to "app_link", "app_link" to "events", "subject" to "New event", "message" to "Join us", "id" to "7",
                )).build()
            )
            val notifications = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // waitFor keeps looking until exactly one notification is posted, and sending its
            // content intent stands for the user's tap.
            Program.waitFor { shadowOf(notifications).allNotifications.singleOrNull() }.contentIntent.send()
            // The upload waits for the events to settle (5 s).
            val upload = Program.waitFor {
                // Each pass moves the main looper's clock one second, so the upload's 5 s wait
                // runs out after about five passes of waitFor.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                server.requests().firstOrNull { it.path == "/api/analytics" }
            }
            // readUtf8 consumes the body buffer, so the body is read only once here.
            assertTrue(upload.body.readUtf8().contains("push_message_tap"))
        }
    }

    @Test
    fun startPlantsTheCrashReportingTree() {
        Program.standIn("shell").use {
            Program.startFromSplash()
            // The count must be exactly one, so a start that plants the tree twice fails as surely
            // as one that plants none.
            assertTrue(Timber.forest().count { it is DhCrashReportingTree } == 1)
            assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        }
    }
}
