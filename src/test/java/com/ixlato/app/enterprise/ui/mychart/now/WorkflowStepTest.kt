/*
 * The hospital stay's workflow step, signed in: the Now panel names the stay's workflow step
 * (WB_WORKFLOW_STEP, a widget of the panel), which asks for the encounter's current step and shows
 * it with the step's test results button; tapping the button opens the stay's results list.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import android.app.Activity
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
class WorkflowStepTest {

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
}
