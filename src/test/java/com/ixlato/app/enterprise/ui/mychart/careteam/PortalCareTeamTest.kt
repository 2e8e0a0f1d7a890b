/*
 * The portal care team job, signed in: Care Team tapped on the portal home, then "See all care
 * team members" opens the care team list with the stand-in's provider; tapping her opens her
 * card, which offers to message her.
 */
package com.ixlato.app.enterprise.ui.mychart.careteam

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalCareTeamTest {

    @Test
    fun careTeamListOpensTheProvidersCard() {
        Program.standIn("home", "portal", "portal-careteam").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.waitForText(home.get(), "Care Team")
            Taps.tap(home.get(), "Care Team")
            val team = Program.open<Activity>(Program.nextScreen())
            Taps.tap(team.get(), "See all care team members")
            val list = Program.open<Activity>(Program.nextScreen())
            Taps.waitForText(list.get(), "Dr. Ada Lane")
            Taps.tap(list.get(), "Dr. Ada Lane")
            val card = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView }
            assertEquals(listOf("Dr. Ada Lane", "Send a message"), Program.texts(card))
        }
    }
}
