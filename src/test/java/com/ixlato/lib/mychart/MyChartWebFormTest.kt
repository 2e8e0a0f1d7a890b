/*
 * The styled portal login's web-form link (launch type epic_webview) opens the portal's web form
 * screen. In a class of its own: a sign-in left by another test in the same JVM changes what the
 * mychart link opens.
 */
package com.ixlato.lib.mychart

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MyChartWebFormTest {

    @Test
    fun aWebFormLinkOpensThePortalWebForm() {
        Program.standIn("home", "mychart").use { server ->
            val style = javaClass.getResource("/standin/mychart/style.json")!!.readText()
            server.answer("GET", "/api/layout_settings/my_chart?initialScreen=false", 200, style.replace("INTERCONNECT", server.url("/")))
            Program.open<Activity>(AppLinks.open("mychart")).use {
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Visit form"))
                val next = Program.nextScreen()
                assertEquals("FlowEpicWebViewActivity", next.component?.className?.substringAfterLast('.'))
                // The form's mode comes from the link's meta; the page itself needs a signed-in session.
                assertEquals("questionnaire", next.getStringExtra("mode_key"))
                Program.open<Activity>(next).use { form ->
                    assertTrue(form.get().findViewById<View>(com.ixlato.lib.mychart.R.id.dhWebviewViewWebView) is WebView)
                }
            }
        }
    }
}
