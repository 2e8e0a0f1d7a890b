/*
 * What the portal's web flows do beyond showing their page, signed in: a finished e-visit says it
 * was submitted and closes once the page's before-unload script has run; On My Way turns arrival
 * monitoring off; a link on the health summary's immunizations page opens its screen, and the page
 * reloads when the patient comes back to it.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import epic.mychart.android.library.location.AppointmentLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalWebFlowsTest {

    private val pageUrl = "https://portal.example/MyChart/mobile?token=t3"

    @Before
    fun reset() = ProgramReset.clear()

    /** Signs in, goes online, taps [feature] on the springboard and returns the screen it opens. */
    private fun open(server: StandInServer, feature: String): ActivityController<Activity> {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        WebPages.online()
        Taps.waitForText(home, feature)
        Taps.tap(home, feature)
        return Program.open(Program.nextScreen())
    }

    /** Waits for [screen]'s web page and returns its web view. */
    private fun page(screen: Activity): WebView {
        WebPages.waitForUrl(screen, pageUrl)
        return screen.findViewById(R.id.wp_mychart_webview)!!
    }

    @Test
    fun aFinishedEVisitSaysSoAndCloses() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val eVisit = open(server, "E-Visit").get()
            val page = page(eVisit)
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/evisit?status=finished")
            assertEquals("Your E-Visit has been submitted.", ShadowToast.getTextOfLatestToast())
            assertEquals("\$\$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()", shadowOf(page).lastEvaluatedJavascript)
            // The page answers its before-unload script, then its exit path (none): the e-visit closes.
            shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue(null)
            shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue(null)
            assertTrue(eVisit.isFinishing)
        }
    }

    @Test
    fun onMyWayTurnsArrivalMonitoringOff() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val monitoring = AppointmentLocationManager::class.java.getDeclaredField("monitoringEnabled").apply { isAccessible = true }
            assertTrue(monitoring.getBoolean(null))
            page(open(server, "On My Way").get())
            assertFalse(monitoring.getBoolean(null))
        }
    }

    @Test
    fun aLinkOnTheImmunizationsPageOpensItsScreenAndThePageReloadsOnReturn() {
        Program.standIn("home", "portal", "portal-appt-web", "portal-webflows").use { server ->
            val summary = open(server, "Health Summary")
            val page = page(summary.get())
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "epichttp://healthissues")
            assertEquals(HealthSummaryActivity::class.java.name, Program.nextScreen().component?.className)
            assertEquals(0, shadowOf(page).reloadInvocations)
            summary.pause().resume()
            assertEquals(1, shadowOf(page).reloadInvocations)
        }
    }
}
