/*
 * The portal bridge for a signed-in patient: a portal app link ("epic/<feature>") tapped in the
 * app goes through the app's router to the bridge's deep-link resolver and opens the feature's
 * portal screen; the person picker lists the portal's persons and its Sign out logs the user out
 * through the bridge; a portal web-form action loads the signed-in page the organization's server
 * names in the web form.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mychart.R
import com.ixlato.lib.mychart.ui.epicwebview.FlowEpicWebViewActivity
import epic.mychart.android.library.general.LogoutActivity
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Each test starts from the splash, signs in through Portal.signIn against its server, and then
 * follows one portal action to the screen it opens.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalBridgeTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPortalAppLinkOpensTheFeaturesPortalScreen() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            AppLinks.open(home.get() as AppCompatActivity, "epic/trackmyhealth")
            // Only the class of the next started screen is checked, which shows that the link
            // resolved to the feature's portal screen.
            assertEquals(TrackMyHealthActivity::class.java.name, Program.nextScreen().component?.className)
        }
    }

    @Test
    fun thePickerListsThePortalPersonAndSignsOut() {
        Program.standIn("home", "portal", "portal-bridge").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            AppLinks.open(home.get() as AppCompatActivity, "picker")
            // The picker dialog is the last one shown that has texts; any dialog shown without
            // texts is skipped.
            val picker = Program.waitFor { ShadowDialog.getShownDialogs().lastOrNull { Program.texts(it.window!!.decorView).isNotEmpty() } }
            // With only this patient in the portal-bridge answers, the picker lists one person
            // between its title and Sign out.
            assertEquals(listOf("Accounts", "Pat Doe", "Sign out"), Program.texts(picker.window!!.decorView))
            // Sign out is looked for inside the picker dialog's own view tree, not the home
            // screen's.
            Taps.tapIn(picker.window!!.decorView, "Sign out")
            val logout = Program.nextScreen()
            assertEquals(LogoutActivity::class.java.name, logout.component?.className)
            Program.open<Activity>(logout).use {
                // Once the logout screen runs, the login screen comes next and the repository
                // reports the user signed out.
                assertEquals(LoginActivity::class.java.name, Program.nextScreen().component?.className)
                assertFalse(koin.get<EpicRepository>().isUserLoggedIn())
            }
        }
    }

    @Test
    fun aPortalWebFormLoadsTheSignedInPage() {
        Program.standIn("home", "portal", "portal-bridge").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            val token = javaClass.getResource("/standin/portal-bridge/login-token.xml")!!.readText()
            // Every "SERVER/" in the login-token answer is replaced by this server's root URL, so
            // the signed-in page it names loads from this same server, as checked below.
            server.answer("POST", "/rest_2015/GetMyChartLoginToken", 200, token.replace("SERVER/", server.url("/")))
            // The form's name and mode travel in the link's meta: {"formName":"visit_form","mode":"questionnaire"}.
            val form = CommonActionWeb(url = "https://portal.example/form?meta=eyJmb3JtTmFtZSI6InZpc2l0X2Zvcm0iLCJtb2RlIjoicXVlc3Rpb25uYWlyZSJ9", _launchType = "epic_webview")
            // No second argument is given, and blockingGet holds the test until the flow for the
            // web-form action is ready.
            val flow = koin.get<CommonActionHandler>().getFlowForAction(form, null).blockingGet()
            // The home screen must accept the flow, and the flow then starts the portal web view
            // screen.
            assertTrue((home.get() as AppCompatActivity).handleMvvmFlow(null, flow))
            val next = Program.nextScreen()
            assertEquals(FlowEpicWebViewActivity::class.java.name, next.component?.className)
            Program.open<Activity>(next).use {
                // The shadow of the screen's WebView records the last URL it was asked to load.
                val page = shadowOf(it.get().findViewById<WebView>(R.id.dhWebviewViewWebView))
                // The URL loaded is the form page on this server, with the token from the
                // login-token answer.
                assertEquals(server.url("/mychart/visit_form?token=T1"), Program.waitFor { page.lastLoadedUrl })
                val request = server.requests().first { r -> r.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
                // The token request must carry formName with visit_form as a Name and Value pair,
                // which shows that the link's meta reached the organization's server; the body is
                // the message if the check fails.
                assertTrue(request, "<Name>formName</Name><Value>visit_form</Value>" in request)
            }
        }
    }
}
