/*
 * Push registration as Firebase starts it: a new token queues the registration work, which checks
 * Play services first. The test device has none, so the user is told so in a notification whose
 * Dismiss action takes it away for good.
 */
package com.ixlato.lib.push

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import com.ixlato.lib.push.fcm.DhFcmPrefs
import com.ixlato.lib.push.fcm.DhFcmRegistrationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PushRegistrationTest {

    @Test
    fun newTokenWithoutPlayServicesTellsTheUserUntilDismissed() {
        Program.standIn("shell", "services").use {
            Program.startFromSplash()
            Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onNewToken("device-token")

            // The system's part: the queued job runs the registration work on a worker thread.
            val scheduler = Program.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val job = scheduler.allPendingJobs.single { it.service.className == DhFcmRegistrationService::class.java.name }
            val service = Robolectric.buildService(DhFcmRegistrationService::class.java).create().get()
            val work = DhFcmRegistrationService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }
            thread { work.invoke(service, Intent().setComponent(job.service)) }.join()

            val manager = Program.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val error = Program.waitFor { shadowOf(manager).allNotifications.singleOrNull() }
            assertEquals("Notifications unavailable", error.extras.getString(Notification.EXTRA_TITLE))
            assertFalse(DhFcmPrefs.isTokenSyncedWithServer(Program.app))

            val dismiss = error.actions.single()
            assertEquals("Don't show again", dismiss.title)
            dismiss.actionIntent.send()
            val intent = Program.waitFor {
                generateSequence { shadowOf(Program.app).nextStartedService }
                    .firstOrNull { it.component?.className == DhFcmRegistrationService.DismissService::class.java.name }
            }
            Robolectric.buildService(DhFcmRegistrationService.DismissService::class.java, intent).create().startCommand(0, 1)
            Program.waitFor { shadowOf(manager).allNotifications.isEmpty().takeIf { it } }
            assertFalse(DhFcmPrefs.shouldShowError(Program.app))
        }
    }
}
