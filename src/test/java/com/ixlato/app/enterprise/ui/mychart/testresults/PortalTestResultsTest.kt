/*
 * The portal test results job, signed in: Test Results tapped on the portal home opens the
 * organization's results page; the app asks its server (the stand-in) for a web login token for
 * the results list and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.testresults

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.components.ComponentActivity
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
class PortalTestResultsTest {

    @Test
    fun testResultsButtonShowsTheResultsPage() {
        Program.standIn("home", "portal", "portal-testresults").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            online()
            Taps.waitForText(home.get(), "Test Results")
            Taps.tap(home.get(), "Test Results")
            val results = Program.open<ComponentActivity>(Program.nextScreen())
            val page = results.get().findViewById<WebView>(R.id.wp_mychart_webview)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/MyChart/TestResults?token=t2" } }
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"labs\"" in token)
        }
    }

    /** The web page checks the device is online before asking for its login token. */
    private fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
