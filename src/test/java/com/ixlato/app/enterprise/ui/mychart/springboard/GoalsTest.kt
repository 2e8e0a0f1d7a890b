/*
 * The goals widget on the springboard: once signed in, the goals the organization's server has
 * for the patient show on the patient's page, each with its target and latest reading.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class GoalsTest {

    @Test
    fun goalsWidgetShowsThePatientsGoal() {
        Program.standIn("home", "portal", "portal-goals").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Weight less than 180 lb")
            val shown = Program.texts(home)
            assertTrue(shown.toString(), "Goals" in shown && "175 lb" in shown)
        }
    }
}
