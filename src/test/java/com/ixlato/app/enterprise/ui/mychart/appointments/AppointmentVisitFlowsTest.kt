/*
 * Appointment flows that end away from the list, signed in: booking on the scheduling web page
 * brings the patient back to a refreshed appointment list with the "scheduled" banner, and a video
 * visit's "Begin video visit" opens the visit's video link.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentVisitFlowsTest {

    @Before
    fun reset() = ProgramReset.clear()

    /** Taps [text] on [screen] and returns the screen it opens. */
    private fun tapOpens(screen: Activity, text: String): Activity {
        Taps.tap(screen, text)
        return Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    }

    /** Signs in, goes online and opens the appointment list showing [visit]. */
    private fun openList(server: StandInServer, visit: String): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        WebPages.online()
        Taps.waitForText(home, "Appointments")
        return tapOpens(home, "Appointments").also { Taps.waitForText(it, visit) }
    }

    private fun listLoads(server: StandInServer) = server.requests().count { it.path == "/rest_2012/futureAppointments" }

    @Test
    fun bookingOnTheSchedulingPageReturnsToARefreshedList() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val list = openList(server, "Annual Checkup")
            val scheduling = tapOpens(list, "Schedule an Appointment")
            WebPages.waitForUrl(scheduling, "https://portal.example/MyChart/mobile?token=t3")
            val loadsBefore = listLoads(server)
            val page = scheduling.findViewById<WebView>(R.id.wp_mychart_webview)!!
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Scheduling/WorkflowComplete?apptcount=1")
            val refreshed = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            Taps.waitForText(refreshed, "Appointment scheduled")
            Taps.waitForText(refreshed, "Annual Checkup")
            // The old list closed; the page's own close waits on its exit script, which Robolectric's web view never runs.
            assertTrue(list.isFinishing)
            assertTrue(listLoads(server) > loadsBefore)
        }
    }

    @Test
    fun beginningAVideoVisitOpensItsVideoLink() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appt-video").use { server ->
            val details = tapOpens(openList(server, "Video Visit"), "Video Visit")
            Taps.waitForText(details, "Begin video visit")
            val video = tapOpens(details, "Begin video visit")
            WebPages.waitForUrl(video, "https://video.example/visit?id=VV1")
            val asked = server.requests().single { it.path == "/rest_2016/0/Extensibility/GetExtensibleLink" }.body.readUtf8()
            assertTrue(asked, "VV1" in asked)
        }
    }
}
