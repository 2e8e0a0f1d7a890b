/*
 * Printing a portal web page: signed in, the patient opens Billing's account summary, passes the
 * printing explainer and taps Print in the menu. The print job is named with the organization's
 * brand name, which this build takes from its branding (empty), so the page says it could not be
 * printed.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPrintTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun printingAPortalPageWithoutABrandNameSaysItCouldNotBePrinted() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web-print").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            Taps.tap(home.get(), "Billing")
            val billing = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            val explainer = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            Taps.tap(explainer.get(), "Got it")
            val menu = Program.waitFor { toolbars(billing.get().window.decorView).firstOrNull { it.menu.findItem(R.id.wp_mychartweb_print) != null }?.menu }
            menu.performIdentifierAction(R.id.wp_mychartweb_print, 0)
            assertEquals("This page could not be printed.", Program.waitFor { ShadowToast.getTextOfLatestToast() })
        }
    }

    private fun toolbars(view: View): List<Toolbar> = when (view) {
        is Toolbar -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { toolbars(view.getChildAt(it)) }
        else -> emptyList()
    }
}
