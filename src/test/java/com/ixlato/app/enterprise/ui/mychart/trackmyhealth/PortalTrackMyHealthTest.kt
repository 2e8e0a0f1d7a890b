/*
 * The portal's Track My Health job: signed in, the patient taps Track My Health on the portal home
 * and the native flowsheet list shows the flowsheets the organization's server (the stand-in) lists.
 */
package com.ixlato.app.enterprise.ui.mychart.trackmyhealth

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalTrackMyHealthTest {

    @Test
    fun trackMyHealthButtonListsThePatientsFlowsheets() {
        Program.standIn("home", "portal", "portal/trackmyhealth").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Track My Health")
            val list = Program.open<TrackMyHealthActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TrackMyHealthActivity::class.java.name }
            })
            Taps.waitForText(list.get(), "Blood Pressure")
            Taps.waitForText(list.get(), "Weight")
        }
    }
}
