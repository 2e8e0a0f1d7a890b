/*
 * The SDK login screen's Get Help: a sign-in the organization's server fails offers Get Help,
 * which shows the organization's support options; an email option opens the mail app, a web
 * option the pre-login in-app browser, which keeps to the organization's host.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.view.ViewGroup
import com.brivitra.patientengagement.authentication.R as AuthR
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalLoginHelpTest {

    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    private fun tap(root: View, text: String) {
        val shown = textViews(root).first { it.text?.toString() == text }
        generateSequence<View>(shown) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** A tap on a link in the page, as the web view reports it to its client. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun aFailedSignInOffersGetHelpWhoseWebOptionOpensThePreloginBrowser() {
        Program.standIn("home", "portal-menus-help").use { server ->
            server.answer("GET", "/phonebook/help-orgs.xml", 200, "<ArrayOfWebServer><WebServer><OrgID>ORG-1</OrgID>" +
                "<name>Lakeside Health</name><locations>Springfield</locations><country>US</country>" +
                "<url>${server.url("/MyChart/")}</url></WebServer></ArrayOfWebServer>")
            Program.startFromSplash()
            MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
            MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/help-orgs.xml"))
            ThisDeviceStore.setEulaAccepted()
            val login = OrgPicker.pickAtLogin("Lakeside Health")
            Taps.waitForText(login, "Log in")
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_username)!!.editText.setText("patient")
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_password)!!.editText.setText("secret")
            Taps.tap(login, "Log in")
            val failed = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertTrue(Program.texts(failed.window!!.decorView).toString(), "We could not log you in. Please try again later." in Program.texts(failed.window!!.decorView))
            failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            val help = Program.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== failed && "Help pages" in Program.texts(it.window!!.decorView) } }
            assertTrue(Program.texts(help.window!!.decorView).toString(), "Server error" in Program.texts(help.window!!.decorView))
            tap(help.window!!.decorView, "Email us")
            val mail = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            assertEquals(Intent.ACTION_VIEW, mail.action)
            assertTrue(mail.dataString, mail.dataString!!.startsWith("mailto:help@lakeside.example"))
            tap(help.window!!.decorView, "Help pages")
            val browser = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className?.endsWith(".PreloginInternalWebViewActivity") == true }
            }).get()
            val page = Program.waitFor { webView(browser.window.decorView) }
            assertEquals("https://portal.lakeside.example/MyChart/help", Program.waitFor { shadowOf(page).lastLoadedUrl })
            // A link on the organization's host stays in the page; one to another host leaves the app.
            val client = shadowOf(page).webViewClient
            assertFalse(client.shouldOverrideUrlLoading(page, request("https://portal.lakeside.example/MyChart/faq")))
            assertTrue(client.shouldOverrideUrlLoading(page, request("https://elsewhere.example/page")))
            assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(Program.app).nextStartedActivity?.data)
        }
    }
}
