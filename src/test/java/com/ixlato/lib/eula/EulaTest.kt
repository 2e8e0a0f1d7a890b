/*
 * Terms of service on a first run: the splash opens the terms; accepting leads on to the next
 * screen, declining shows the stand-in's decline dialog.
 */
package com.ixlato.lib.eula

import android.app.Activity
import android.app.Dialog
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class EulaTest {

    /**
     * The reset must run first, because a state left behind by an earlier test could lead the
     * splash past the terms.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun acceptingTheTermsOpensTheHomeScreen() {
        Program.standIn("start", "eula").use {
            // startFromSplash gives the intent of the terms screen, which is opened and closed
            // when the block ends.
            Program.open<Activity>(Program.startFromSplash()).use {
                // The tap only lands once the button is shown, so the test waits for its text
                // before tapping.
                Taps.waitForText(it.get(), "Accept")
                Taps.tap(it.get(), "Accept")
                // The component can be null for an implicit intent, so the safe calls turn that
                // case into a failed comparison instead of a crash.
                assertEquals("HomescreenTabsActivity", Program.nextScreen().component?.className?.substringAfterLast('.'))
            }
        }
    }

    @Test
    fun decliningTheTermsShowsWhyTheyAreNeeded() {
        Program.standIn("start", "eula").use {
            Program.open<Activity>(Program.startFromSplash()).use {
                Taps.waitForText(it.get(), "Decline")
                Taps.tap(it.get(), "Decline")
                // waitFor goes on until a dialog has been shown, so a decline that shows no dialog
                // fails the test.
                val dialog: Dialog = Program.waitFor { ShadowDialog.getLatestDialog() }
                assertTrue("You must accept the terms to use this app." in Program.texts(dialog.window!!.decorView))
            }
        }
    }
}
