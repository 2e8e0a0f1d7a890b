/*
 * The portal's billing job: signed in, the patient taps Billing on the portal home; the account
 * summary is the organization's web page, so the app asks its server (the stand-in) for a web
 * login token for the account summary and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.billing

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.WebPages
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalBillingTest {

    @Test
    fun billingButtonShowsTheAccountSummaryPage() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            val page = WebPages.accountSummary(server)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/MyChart/Billing/Summary?token=t1" } }
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"accountsummary\"" in token)
        }
    }
}
