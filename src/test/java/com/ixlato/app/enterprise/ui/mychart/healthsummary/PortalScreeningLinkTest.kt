/*
 * The screening link, signed in: "screeningdetails?type=..&template=.." opens the screening web
 * screen, which asks the organization's server (the stand-in) for a web login token for the
 * screening page with the link's parameters and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.healthsummary

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.screenings.WebScreeningsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalScreeningLinkTest {

    @Test
    fun screeningLinkShowsTheScreeningPage() {
        Program.standIn("home", "portal", "portal-tmh-links").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            DeepLinkManager.executeUrl(home.get(), "epichttp://screeningdetails?type=2&template=T7")
            val screening = Program.open<WebScreeningsActivity>(Program.nextScreen())
            WebPages.waitForUrl(screening.get(), "https://portal.example/MyChart/screeningdetails?token=t5")
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "screeningdetails" in token && "<Value>T7</Value>" in token)
        }
    }
}
