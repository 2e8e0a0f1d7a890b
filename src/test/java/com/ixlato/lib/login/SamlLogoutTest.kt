/*
 * Signing out after the portal's SAML sign-in: the token login fetches the identity provider's
 * logout address (2024 feature OIDC federated logout), and the sign-out opens it.
 */
package com.ixlato.lib.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.lib.milton.setu.EpicIntentProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs under Robolectric with the application loaded lazily and a cleared program. Animations are
 * held still for the whole test.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SamlLogoutTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun signingOutOpensTheIdentityProvidersLogoutPage() = StillAnimations.during {
        // The "portal-saml-logout" answers supply the identity provider's logout address.
        Program.standIn("shell", "saml", "portal", "portal-saml-logout").use { server ->
            GlobalContext.get().get<ApiProvider>().myChartSamlAuthUrl = server.url("/chart/Authentication/Saml/Login")
            GlobalContext.get().get<EpicIntentProvider>().setInterconnectUrl(server.url("/rest"))
            // home is the value of the use block: the screen intent from its last line, captured
            // before the SAML screen is closed.
            val home = Program.open<Activity>(AppLinks.open("login/saml/mychart")).use { saml ->
                val webView = Program.waitFor { webView(saml.get().window.decorView) }
                Program.waitFor { shadowOf(webView).lastLoadedUrl }
                val done = Uri.parse(server.url("/chart/Authentication/Saml/Done?username=patient&token=t0k3n"))
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect(done))
                // Waits until the logout address has been fetched, which shows that the token
                // login asked for it.
                Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2024/Authentication/GetFederatedOIDCLogout" } }
                Program.nextScreen()
            }
            // Signed in, the app opens its home; the person picker's "Sign out" signs out.
            HomeScreen.open(home).use {
                // Signs out from the home screen opened with the intent captured above.
                Portal.signOut(it.get())
                // The signing-out screen, once up, has the sign-out go on to the identity provider.
                Program.open<Activity>(Program.nextScreen())
            }
            // Polls the started screens until one is an ACTION_VIEW intent, skipping any others
            // started along the way.
            val opened = Program.waitFor { Program.nextScreen().takeIf { it.action == Intent.ACTION_VIEW } }
            // The opened address must equal the logout address the server supplied.
            assertEquals("https://idp.example.org/saml/logout", opened.dataString)
        }
    }

    /**
     * Builds a main-frame GET redirect with no user gesture and no headers, pointing at the given
     * address.
     */
    private fun redirect(to: Uri) = object : WebResourceRequest {
        override fun getUrl() = to
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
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
