/*
 * A video visit's waiting room, signed in: when the visit names a waiting room and the provider
 * status check says the provider is not ready, "Begin video visit" opens the waiting room, which
 * opens the waiting room's page (the organization's custom feature it names).
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class VideoWaitingRoomTest {

    /** Taps [text] on [screen] and returns the screen it opens. */
    private fun tapOpens(screen: Activity, text: String): Activity {
        Taps.tap(screen, text)
        return Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    }

    @Test
    fun joiningBeforeTheProviderIsReadyOpensTheWaitingRoom() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appt-video", "portal-appt-waiting").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            WebPages.online()
            Taps.waitForText(home, "Appointments")
            val list = tapOpens(home, "Appointments").also { Taps.waitForText(it, "Video Visit") }
            val details = tapOpens(list, "Video Visit")
            Taps.waitForText(details, "Begin video visit")
            val waitingRoom = tapOpens(details, "Begin video visit")
            assertTrue(waitingRoom is TelehealthWaitingRoomActivity)
            val page = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            WebPages.waitForUrl(page, "https://video.example/waiting?id=WR1")
            val asked = server.requests().last { it.path == "/rest_2016/0/Extensibility/GetExtensibleLink" }.body.readUtf8()
            assertTrue(asked, "WR1" in asked)
            assertTrue(server.requests().any { it.path == "/rest/getProviderStatus/7001" })
            // The waiting room shows nothing itself: it closes once its page is launched.
            assertTrue(waitingRoom.isFinishing)
        }
    }
}
