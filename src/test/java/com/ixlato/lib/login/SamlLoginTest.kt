/*
 * The portal's SAML sign-in: the login/saml/mychart link loads the landing's layout and moves on
 * to the sign-in web page, whose address is the app's SAML page setting (pointed at the stand-in);
 * the page's last redirect carries the username and token, which the token login sends to the portal.
 */
package com.ixlato.lib.login

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SamlLoginTest {

    /**
     * Clears what an earlier test's program left behind, so each test starts from a fresh program.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun theSamlLinkOpensTheSignInPage() {
        // Runs against a server with the "home" and "saml" answer sets.
        Program.standIn("home", "saml").use { server ->
            val samlPage = server.url("/chart/Authentication/Saml/Login?idp=Aria&mobile=true")
            // The setting is read from Koin's global container and set before the link opens, so
            // the screen loads this address.
            GlobalContext.get().get<ApiProvider>().myChartSamlAuthUrl = samlPage
            Program.open<Activity>(AppLinks.open("login/saml/mychart")).use {
                // Polls until a WebView appears anywhere in the window's view tree.
                val webView = Program.waitFor { webView(it.get().window.decorView) }
                // The landing's layout was requested from the server.
                assertTrue(server.requests().any { r -> r.path == "/api/layout_settings/saml_landing" })
                // lastLoadedUrl is the last loadUrl argument and must equal samlPage exactly,
                // query string included.
                assertEquals(samlPage, Program.waitFor { shadowOf(webView).lastLoadedUrl })
            }
        }
    }

    @Test
    fun theSignInPagesTokenIsSentToThePortal() = StillAnimations.during {
        // Adds the "portal" answers so that the token login has a server to reach.
        Program.standIn("home", "saml", "portal").use { server ->
            GlobalContext.get().get<ApiProvider>().myChartSamlAuthUrl = server.url("/chart/Authentication/Saml/Login")
            // Points the portal's interconnect address at the server's /rest, where the login
            // request is awaited.
            GlobalContext.get().get<EpicIntentProvider>().setInterconnectUrl(server.url("/rest"))
            Program.open<Activity>(AppLinks.open("login/saml/mychart")).use {
                val webView = Program.waitFor { webView(it.get().window.decorView) }
                // Waits for the first page load, so the WebView's client is in place before the
                // redirect is fed to it.
                Program.waitFor { shadowOf(webView).lastLoadedUrl }
                // The sign-in page, once done, goes on to an address that carries the user and token.
                val done = Uri.parse(server.url("/chart/Authentication/Saml/Done?username=patient&token=t0k3n"))
                // Robolectric does not navigate by itself, so the client's
                // shouldOverrideUrlLoading is called directly, as a WebView would call it for a
                // main-frame GET redirect.
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
                    override fun getUrl() = done
                    override fun isForMainFrame() = true
                    override fun isRedirect() = true
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                })
                val login = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/rest_2019/Authentication/Login" } }
                val body = login.body.readUtf8()
                // The request body must carry both the username and the token taken from the
                // redirect's query.
                assertTrue(body, "patient" in body && "t0k3n" in body)
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when there
     * is none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
