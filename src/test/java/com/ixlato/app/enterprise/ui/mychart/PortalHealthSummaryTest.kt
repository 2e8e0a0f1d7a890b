/*
 * The portal health summary job, signed in: Health Summary tapped on the portal home opens the
 * summary on its allergies tab with the stand-in's allergy.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalHealthSummaryTest {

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
}
