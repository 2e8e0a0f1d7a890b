/*
 * The portal's SAML sign-in: the login/saml/mychart link loads the landing's layout and moves on
 * to the sign-in web page, whose address is the app's SAML page setting (pointed at the stand-in).
 */
package com.ixlato.lib.login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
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

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun theSamlLinkOpensTheSignInPage() {
        Program.standIn("home", "saml").use { server ->
            val samlPage = server.url("/chart/Authentication/Saml/Login?idp=Aria&mobile=true")
            GlobalContext.get().get<ApiProvider>().myChartSamlAuthUrl = samlPage
            Program.open<Activity>(AppLinks.open("login/saml/mychart")).use {
                val webView = Program.waitFor { webView(it.get().window.decorView) }
                assertTrue(server.requests().any { r -> r.path == "/api/layout_settings/saml_landing" })
                assertEquals(samlPage, Program.waitFor { shadowOf(webView).lastLoadedUrl })
            }
        }
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
