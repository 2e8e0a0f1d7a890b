/*
 * The portal's document center job: signed in, the patient taps Documents on the portal home; the
 * documents are the organization's web page, so the app asks its server (the stand-in) for a web
 * login token for the document center and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.documentcenter

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.documentcenter.WebDocumentCenterActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalDocumentCenterTest {

    @Test
    fun documentsButtonShowsTheDocumentCenterPage() {
        Program.standIn("home", "portal", "portal-documents").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            online()
            Taps.tap(home.get(), "Documents")
            val documents = Program.open<WebDocumentCenterActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebDocumentCenterActivity::class.java.name }
            })
            Program.waitFor {
                webView(documents.get().window.decorView)?.let { shadowOf(it).lastLoadedUrl }
                    ?.takeIf { it == "https://portal.example/MyChart/Documents?token=t2" }
            }
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"documentcenter\"" in token)
        }
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** The web page checks the device is online before asking for its login token. */
    private fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
