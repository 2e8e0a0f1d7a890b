/*
 * The portal health summary job, signed in: Health Summary tapped on the portal home opens the
 * summary on its allergies tab with the stand-in's allergy; a reload of the tab shows it once.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import epic.mychart.android.library.utilities.CommunityUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalHealthSummaryTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun healthSummaryShowsThePatientsAllergy() {
        Program.standIn("home", "portal", "portal/health").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.waitForText(home.get(), "Health Summary")
            Taps.tap(home.get(), "Health Summary")
            val next = Program.nextScreen()
            assertEquals(HealthSummaryActivity::class.java.name, next.component?.className)
            val summary = Program.open<HealthSummaryActivity>(next)
            Taps.waitForText(summary.get(), "Penicillin")
        }
    }

    @Test
    fun reloadedAllergiesAreListedOnce() {
        Program.standIn("home", "portal", "portal/health").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.waitForText(home.get(), "Health Summary")
            Taps.tap(home.get(), "Health Summary")
            val summary = Program.open<HealthSummaryActivity>(Program.nextScreen()).get()
            Taps.waitForText(summary, "Penicillin")
            val shown = Program.texts(summary).count { it == "Penicillin" }
            val asked = allergyRequests(server)
            // The outside-organization screens send this when the patient's connections change,
            // and the summary loads its tabs again.
            CommunityUtil.sendConnectionUpdateBroadcast(summary)
            Program.waitFor { true.takeIf { allergyRequests(server) > asked } }
            Taps.waitForText(summary, "Penicillin")
            assertEquals(shown, Program.texts(summary).count { it == "Penicillin" })
        }
    }

    private fun allergyRequests(server: StandInServer) =
        server.requests().count { it.path?.substringBefore('?')?.endsWith("/allergies") == true }
}
