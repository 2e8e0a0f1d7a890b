/*
 * MyChart Now's public calls as the springboard makes them, signed in as a patient in hospital:
 * the springboard asks MyChart Now for the stay's activities and titles their list from the
 * patient's Now context; when the stay can't be loaded it says so and still shows its sections.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NowCallsTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun springboardListsTheStaysActivitiesUnderTheNowTitle() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "More for your stay")
            Taps.waitForText(home, "Visit Summary")
        }
    }

    @Test
    fun aStayThatCannotBeLoadedSaysSo() {
        Program.standIn("home", "portal", "portal-now", "portal-home").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Program.waitFor { ShadowToast.getTextOfLatestToast() }
            assertEquals("Your hospital stay information could not be loaded.", ShadowToast.getTextOfLatestToast())
            Taps.waitForText(home, "Pat Doe")
        }
    }
}
