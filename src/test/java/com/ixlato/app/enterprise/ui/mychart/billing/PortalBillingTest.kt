/*
 * The portal's billing job: signed in, the patient taps Billing on the portal home; the account
 * summary is the organization's web page, so the app asks its server (the stand-in) for a web
 * login token for the account summary and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.billing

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
class PortalBillingTest {

    @Test
    fun billingButtonShowsTheAccountSummaryPage() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            online()
            Taps.tap(home.get(), "Billing")
            val billing = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            val page = billing.get().findViewById<WebView>(R.id.wp_mychart_webview)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/MyChart/Billing/Summary?token=t1" } }
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"accountsummary\"" in token)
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
