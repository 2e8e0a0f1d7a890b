/*
 * The care team widget on the springboard: once signed in, the providers on the patient's care
 * team show on the patient's page, and tapping one opens the provider's detail.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CareTeamWidgetTest {

    @Test
    fun careTeamWidgetShowsTheProviderAndItsDetail() {
        Program.standIn("home", "portal", "portal-careteam-widget").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Ann Lee, MD")
            Taps.tap(home, "Ann Lee, MD")
            val detail = Program.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.window?.decorView }
            assertTrue("Ann Lee, MD" in Program.texts(detail))
        }
    }
}
