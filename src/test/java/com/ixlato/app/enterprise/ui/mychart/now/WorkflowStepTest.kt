/*
 * The hospital stay's workflow step, signed in: the Now panel names the stay's workflow step
 * (WB_WORKFLOW_STEP, a widget of the panel), which asks for the encounter's current step and shows
 * it with the step's test results button; tapping the button opens the stay's results list.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class WorkflowStepTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun nowPanelShowsTheCurrentStepAndOpensItsTestResults() {
        Program.standIn("home", "portal", "portal-now", "portal-results-native", "portal-now-workflowstep").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Waiting for your room")
            val shown = Program.texts(home)
            assertTrue(shown.toString(), shown.containsAll(listOf("A nurse will take you up soon.", "Test Results", "2 results", "1 new")))
            Program.nextScreen()
            Taps.tap(home, "Test Results")
            Taps.waitForText(Program.open<Activity>(Program.nextScreen()).get(), "Complete Blood Count")
        }
    }

    @Test
    fun aSelfRegistrationAlreadyOpenedShowsAsInProgress() {
        Program.standIn("home", "portal", "portal-now", "portal-results-native", "portal-now-workflowstep", "portal-now-workflowstep-selfreg").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Complete your registration")
            // The self-registration shows its title, then its in-progress capsule, then its button.
            val shown = Program.texts(home)
            assertEquals(shown.toString(), "In progress", shown[shown.indexOf("Complete your registration") + 1])
        }
    }
}
