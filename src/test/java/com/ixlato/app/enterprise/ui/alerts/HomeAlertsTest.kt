/*
 * The portal alerts section on the home page (standin/home-alerts): once the patient has signed in
 * to the portal, the home's page-builder section shows the alerts the portal's server has for the
 * patient (standin/portal/alerts: new messages), under the section's title for their kind.
 */
package com.ixlato.app.enterprise.ui.alerts

import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.KoinComposeReset
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HomeAlertsTest {

    /**
     * Runs before and after each test, so this test starts without an earlier test's globals and
     * leaves none for the next.
     */
    @Before
    @After
    fun clearProgram() {
        ProgramReset.clear()
        KoinComposeReset.reset()
    }

    @Test
    fun homeShowsThePortalAlertsOfTheSignedInPatient() = StillAnimations.during {
        Program.standIn("home", "portal", "portal/alerts", "home-alerts").use { server ->
            val homeIntent = Program.startFromSplash()
            // Signs in before home opens, so the home's alerts section is built for a signed-in
            // portal patient.
            Portal.signIn(server)
            HomeScreen.open(homeIntent).use { home ->
                val shown = ComposeLayout.waitFor { Program.texts(home.get()).takeIf { "2 new messages" in it } }
                // dropWhile skips the texts laid out above the section; take(3) keeps title, kind
                // and alert, e.g. [..., "Your alerts", "Messages", "2 new messages", ...] gives
                // those three.
                assertEquals(listOf("Your alerts", "Messages", "2 new messages"), shown.dropWhile { it != "Your alerts" }.take(3))
            }
        }
    }

    @Test
    fun homeShowsAJoinResearchStudiesAlert() = StillAnimations.during {
        // The last folder swaps in a research-study alert; the other three match the first test.
        Program.standIn("home", "portal", "portal/alerts", "home-alerts-research").use { server ->
            val homeIntent = Program.startFromSplash()
            Portal.signIn(server)
            HomeScreen.open(homeIntent).use { home ->
                val shown = ComposeLayout.waitFor { Program.texts(home.get()).takeIf { "1 research study you may join" in it } }
                // Same layout check as above, with Research as the kind.
                assertEquals(listOf("Your alerts", "Research", "1 research study you may join"), shown.dropWhile { it != "Your alerts" }.take(3))
            }
        }
    }
}
