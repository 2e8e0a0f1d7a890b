/*
 * The restricted-access token job: on the signed-in COVID-19 status screen the patient turns on
 * quick access (the status before sign-in); the app asks the server for a restricted-access token
 * for this device and keeps it. Turning it off again removes the token on the server and device.
 */
package com.ixlato.app.enterprise.ui.mychart.covid

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.ixlato.app.enterprise.testing.DeviceKeyStore
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import com.brivitra.patientengagement.infectioncontrol.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Tests turning quick access on and off. Each test checks the server requests, the token kept on
 * the device and what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalCovidQuickAccessTest {

    /**
     * The switch's label, used both to wait for the screen and to tap the switch.
     */
    private val quickAccess = "Quick access to your COVID-19 status"

    /**
     * Clears program state before each test, so a token kept by one test cannot carry into the
     * next.
     */
    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun turningOnQuickAccessStoresARestrictedToken() {
        // Installed before the program starts, in both tests that keep a restricted token.
        DeviceKeyStore.install()
        Program.standIn("home", "portal", "portal-covid", "portal-restricted-token").use { server ->
            turnOnQuickAccess(openCovidStatus(server))
            assertEquals("Your COVID-19 status can now be viewed before you log in.", ShadowToast.getTextOfLatestToast())
            // Exactly one token request, so turning quick access on asks the server once.
            assertEquals(1, server.requests().count { it.path == "/rest_2021/RestrictedAccess/GetToken" })
            assertEquals("covid-device-token", RestrictedAccessTokenUtilities.getRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus)?.token)
        }
    }

    @Test
    fun turningOffQuickAccessRemovesTheToken() {
        DeviceKeyStore.install()
        Program.standIn("home", "portal", "portal-covid", "portal-restricted-token").use { server ->
            val status = openCovidStatus(server)
            turnOnQuickAccess(status)
            // Tapping the switch while it is on asks for confirmation instead of turning it off at
            // once.
            Taps.tap(status, quickAccess)
            val confirm = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { "Turn off?" in Program.texts(it) } }
            // findViewsWithText fills the list with the dialog's views labeled Yes, and the first
            // one is clicked.
            ArrayList<View>().also { confirm.findViewsWithText(it, "Yes", View.FIND_VIEWS_WITH_TEXT) }.first().performClick()
            // The removal request is sent after the click finishes, so the test polls for it
            // before checking the device.
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2021/RestrictedAccess/RemoveTokens" } }
            assertNull(RestrictedAccessTokenUtilities.getRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus))
            // The switch must also show off, not just the token be gone.
            assertFalse(status.findViewById<SwitchCompat>(R.id.wp_covid_status_enable_status_preview_toggle)!!.isChecked)
        }
    }

    private fun openCovidStatus(server: StandInServer): Activity {
        Program.startFromSplash()
        DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://covidstatus")
        val status = Program.open<ComponentActivity>(Program.nextScreen()).get()
        // Waiting for the switch's label means the screen has loaded before callers tap anything.
        Taps.waitForText(status, quickAccess)
        return status
    }

    /** Taps the quick access switch and goes through the two onboarding pages to "Turn on". */
    private fun turnOnQuickAccess(status: Activity) {
        Taps.tap(status, quickAccess)
        Taps.waitForText(status, "OK")
        Taps.tap(status, "OK")
        Taps.waitForText(status, "Turn on")
        Taps.tap(status, "Turn on")
        // Returns once any toast has shown, which marks the end of the turn-on step. The first
        // test then checks the toast's text.
        Program.waitFor { ShadowToast.getTextOfLatestToast()?.toString() }
    }
}
