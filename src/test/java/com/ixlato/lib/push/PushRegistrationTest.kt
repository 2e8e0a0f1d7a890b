/*
 * Push registration as Firebase starts it: a new token queues the registration work, which gets
 * the device's push id and uploads it to the platform (standin/services).
 */
package com.ixlato.lib.push

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.milton.setu.version.MyChartFcmPushListener
import com.ixlato.lib.push.fcm.DhFcmPrefs
import com.ixlato.lib.push.fcm.DhFcmRegistrationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import kotlin.concurrent.thread

/**
 * Stands in for the system's part of push registration: the app's listener gets a token, the job
 * it queues is found and its work is run by hand, then the upload and the stored state are
 * checked.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PushRegistrationTest {

    @Test
    fun newTokenIsUploaded() {
        Program.standIn("shell", "services").use { server ->
            Program.startFromSplash()
            // Builds the listener service through Robolectric and calls onNewToken directly, as
            // Firebase would when a token is issued.
            Robolectric.buildService(MyChartFcmPushListener::class.java).create().get().onNewToken("device-token")

            // The system's part: the queued job runs the registration work on a worker thread.
            val scheduler = Program.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // single fails unless exactly one pending job targets the registration service, which
            // shows onNewToken queued it.
            val job = scheduler.allPendingJobs.single { it.service.className == DhFcmRegistrationService::class.java.name }
            val service = Robolectric.buildService(DhFcmRegistrationService::class.java).create().get()
            // onHandleWork is reached through reflection and made accessible so the test can run
            // the queued work itself; getDeclaredMethod only finds a method declared on this
            // class.
            val work = DhFcmRegistrationService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }
            // The work runs on its own thread, as the system's worker would, which leaves the test
            // thread free to wait.
            val worker = thread { work.invoke(service, Intent().setComponent(job.service)) }
            // takeIf turns "still alive" into null, so waitFor keeps polling until the worker
            // thread has ended.
            Program.waitFor { worker.isAlive.not().takeIf { it } }

            val upload = server.requests().single { it.path == "/api/devices" }
            assertEquals("PUT", upload.method)
            // The test checks for the token the work stored rather than the literal passed to
            // onNewToken; !! fails the test if none was stored.
            val token = DhFcmPrefs.getRegistrationTokenFromPrefs(Program.app)!!
            assertTrue(upload.body.readUtf8().contains(token))
            // The upload must also have marked the token as synced with the server.
            assertTrue(DhFcmPrefs.isTokenSyncedWithServer(Program.app))
        }
    }
}
