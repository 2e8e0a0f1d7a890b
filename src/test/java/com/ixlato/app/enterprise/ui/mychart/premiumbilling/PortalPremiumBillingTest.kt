/*
 * The portal's premium billing job: signed in, the patient taps Premium Billing on the portal
 * home; premium billing is the organization's web page, so the app asks its server (the stand-in)
 * for a web login token for it and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.premiumbilling

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPremiumBillingTest {

    @Test
    fun premiumBillingButtonShowsItsPage() {
        Program.standIn("home", "portal", "portal-premiumbilling").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            Taps.tap(home.get(), "Premium Billing")
            val billing = Program.open<WebPremiumBillingActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebPremiumBillingActivity::class.java.name }
            })
            WebPages.waitForUrl(billing.get(), "https://portal.example/MyChart/PremiumBilling?token=t3")
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "PremiumBilling" in token)
        }
    }
}
