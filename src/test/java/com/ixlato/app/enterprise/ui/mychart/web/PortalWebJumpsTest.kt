/*
 * Jumps into the organization's web site, signed in: "Send a message" on a care team provider's
 * card opens the site's question page for that provider (through the messaging component), and
 * a custom springboard feature that jumps to a web mode opens that mode's page; each asks the
 * server (the stand-in) for a web login token for its page and shows the page the answer names.
 * Also the permission disclosure: turning on Appointment Arrival in Account Settings explains how
 * the app uses the location before the app asks for it.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
import epic.mychart.android.library.springboard.CustomWebModeJumpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalWebJumpsTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun sendAMessageOnAProvidersCardOpensTheQuestionPageForHer() {
        Program.standIn("home", "portal", "portal-careteam", "portal-web-ask").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            Taps.waitForText(home.get(), "Care Team")
            Taps.tap(home.get(), "Care Team")
            val team = Program.open<Activity>(Program.nextScreen())
            Taps.tap(team.get(), "See all care team members")
            val list = Program.open<Activity>(Program.nextScreen())
            Taps.waitForText(list.get(), "Dr. Ada Lane")
            Taps.tap(list.get(), "Dr. Ada Lane")
            val card = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView }
            tap(card, "Send a message")
            WebPages.waitForUrl(list.get(), "https://portal.example/MyChart/AskQuestion?token=t5")
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "askquestion" in token && "p1" in token)
        }
    }

    @Test
    fun aWebModeCustomFeatureOpensItsPage() {
        Program.standIn("home", "portal", "portal-custom-features", "portal-web-modejump").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            WebPages.online()
            Taps.waitForText(home, "Flu Clinic")
            Taps.tap(home, "Flu Clinic")
            val feature = Program.open<CustomWebModeJumpActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == CustomWebModeJumpActivity::class.java.name }
            })
            WebPages.waitForUrl(feature.get(), "https://portal.example/MyChart/FluClinic?token=t6")
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "fluclinic" in token)
        }
    }

    @Test
    fun appointmentArrivalSetUpExplainsLocationUseBeforeAskingForIt() {
        Program.standIn("home", "portal", "portal-web-arrival").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // The device's location is off, so Appointment Arrival shows off in Account Settings.
            shadowOf(Program.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            ComposeLayout.waitForText(settings, "Appointment Arrival")
            Taps.tap(settings, "Appointment Arrival")
            val setup = Program.open<AppointmentArrivalSetupActivity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            Taps.waitForText(setup, "Turn on")
            Taps.tap(setup, "Turn on")
            Taps.waitForText(setup, "Allow location access")
            Taps.tap(setup, "Allow location access")
            val disclosure = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.let { Program.texts(it) }?.takeIf { "Continue" in it } }
            assertEquals(listOf("Enterprise uses your location to help you find your way and to let your care team know when you " +
                "arrive for an appointment, even when the app is closed or not in use.", "Not now", "Continue"), disclosure)
        }
    }

    /** Taps the clickable view at or above the text view showing [text] (in a dialog). */
    private fun tap(root: View, text: String) {
        val shown = views(root).filterIsInstance<TextView>().first { it.text?.toString() == text }
        generateSequence<View>(shown) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
