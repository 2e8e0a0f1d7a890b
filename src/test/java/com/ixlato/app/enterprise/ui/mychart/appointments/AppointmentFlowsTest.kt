/*
 * The portal's appointment flows, signed in: the list's Schedule button opens the organization's
 * scheduling web page, a visit's eCheck-In opens that visit's eCheck-In page, a past visit opens
 * its visit summary page, the details' arrival card opens the arrival set-up, and the
 * springboard's E-Visit and On My Way open their web pages.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentFlowsTest {

    /**
     * The one URL every web page in these tests is expected to load. Only the token request
     * differs between flows, so a match here alone does not prove the right flow was taken.
     */
    private val page = "https://portal.example/MyChart/mobile?token=t3"

    /**
     * Clears program state before each test so that every test starts the program from the splash
     * screen.
     */
    @Before
    fun reset() = ProgramReset.clear()

    /** Signs in, goes online and returns the springboard. */
    private fun home(server: StandInServer): ActivityController<Activity> {
        // Starts the program from its first screen; the sign-in below needs it running.
        Program.startFromSplash()
        val home = Portal.signIn(server)
        // Puts the web pages online. The list, eCheck-In and springboard flows all reach a web
        // page, so every caller needs this step.
        WebPages.online()
        // Waiting for the button's text means the springboard has loaded before any caller taps
        // it.
        Taps.waitForText(home.get(), "Appointments")
        return home
    }

    /** Taps [text] on [screen] and returns the screen it opens. */
    private fun tapOpens(screen: Activity, text: String): Activity {
        // After the tap, the started-activity queue is polled until it yields an intent. That
        // intent is then launched through Program.open. Polling takes each intent once and in
        // order, so a second call sees only the screen that the next tap opens.
        Taps.tap(screen, text)
        return Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    }

    /**
     * Waits for the first visit's name, so the list's contents have arrived before any button on
     * it is tapped.
     */
    private fun openList(server: StandInServer): Activity =
        tapOpens(home(server).get(), "Appointments").also { Taps.waitForText(it, "Annual Checkup") }

    /** The page's login token request, which names the page (its Target) and its parameters. */
    private fun tokenAsked(server: StandInServer): String =
        server.requests().single { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()

    @Test
    fun scheduleButtonOpensTheSchedulingPage() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            WebPages.waitForUrl(tapOpens(openList(server), "Schedule an Appointment"), page)
            // tokenAsked uses single, so this also checks that exactly one token request was sent;
            // a second request would make it throw.
            assertTrue(tokenAsked(server).contains("\"Target\":\"scheduling\""))
        }
    }

    @Test
    fun eCheckInOpensTheVisitsCheckInPage() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            WebPages.waitForUrl(tapOpens(openList(server), "eCheck-In"), page)
            val asked = tokenAsked(server)
            // Passing the body as the message shows the whole request when either check fails. The
            // csn parameter is matched as an exact name and value pair.
            assertTrue(asked, "\"Target\":\"Echeckin\"" in asked && "{\"Name\":\"csn\",\"Value\":\"7001\"}" in asked)
        }
    }

    @Test
    fun arrivalCardOpensTheArrivalSetUp() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appt-arrival").use { server ->
            val details = tapOpens(openList(server), "Annual Checkup")
            // The card appears only after the details have loaded, so the test waits for it before
            // tapping.
            Taps.waitForText(details, "Check in when you arrive")
            val setUp = tapOpens(details, "Check in when you arrive")
            assertTrue(setUp is AppointmentArrivalSetupActivity)
            Taps.waitForText(setUp, "Arrive for appointments")
        }
    }

    @Test
    fun eVisitAndOnMyWayOpenTheirPages() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val home = home(server).get()
            WebPages.waitForUrl(tapOpens(home, "E-Visit"), page)
            // Both taps use the same springboard activity. Each tapOpens takes only the screen its
            // own tap started.
            WebPages.waitForUrl(tapOpens(home, "On My Way"), page)
            val targets = server.requests().filter { it.path == "/rest/0/WebSession/GetLoginToken" }
                .map { Regex("\"Target\":\"(\\w+)\"").find(it.body.readUtf8())!!.groupValues[1] }
            // The Target is read from the two token requests in the order they were sent.
            // tokenAsked's single would throw here, so the requests are filtered instead; the
            // regex's !! fails the test if a body has no Target.
            assertEquals(listOf("evisit", "onmyway"), targets)
        }
    }

    @Test
    fun pastVisitOpensItsSummaryPage() {
        Program.standIn("home", "portal", "portal-appt-web", "portal-appt-past").use { server ->
            val list = openList(server)
            // The past visit is waited for on its own, because openList waited only for the
            // upcoming visit.
            Taps.waitForText(list, "Follow-up Visit")
            WebPages.waitForUrl(tapOpens(list, "Follow-up Visit"), page)
            val asked = tokenAsked(server)
            assertTrue(asked, "\"Target\":\"visitsummary\"" in asked && "{\"Name\":\"dat\",\"Value\":\"63001\"}" in asked)
        }
    }
}
