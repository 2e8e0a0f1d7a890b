/*
 * Native Track My Health's flowsheet detail, signed in: the patient taps Track My Health on the
 * portal home; with one flowsheet the app opens its detail at once and shows each row with its
 * latest reading from the organization's server (the stand-in). Linked Apps and Devices (health
 * links) opens and asks the server for the organization's link settings.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.healthlinks.HealthLinksActivity
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalHealthTrackingTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aFlowsheetShowsItsLatestReading() {
        Program.standIn("home", "portal", "portal-record-health").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Track My Health")
            val detail = Program.open<TrackMyHealthActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TrackMyHealthActivity::class.java.name }
            })
            Taps.waitForText(detail.get(), "150")
            assertTrue(listOf("Body weight", "150", "lb").all { it in Program.texts(detail.get()) })
            val asked = server.requests().first { it.path == "/rest_2014/Flowsheets/GetReadings" }.body.readUtf8()
            assertTrue(asked, "<EpisodeID>2</EpisodeID>" in asked)
        }
    }

    @Test
    fun linkedAppsAndDevicesAsksForTheOrganizationsLinkSettings() {
        Program.standIn("home", "portal", "portal-record-links").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Linked Apps and Devices")
            val links = Program.nextScreen()
            assertEquals(HealthLinksActivity::class.java.name, links.component?.className)
            Program.open<HealthLinksActivity>(links)
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2017/Flowsheets/ExternalAccount/Info" } }
        }
    }
}
