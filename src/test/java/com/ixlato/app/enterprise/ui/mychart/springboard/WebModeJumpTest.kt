/*
 * A springboard feature that jumps to a web mode of the organization's site: once signed in, the
 * organization's custom feature of the web-mode type shows as a button; tapping it asks the server
 * (the stand-in) for a web login token for that mode and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.springboard.CustomWebModeJumpActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class WebModeJumpTest {

    @Test
    fun webModeFeatureOpensItsPageSignedIn() {
        Program.standIn("home", "portal", "portal-org-webmode").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            WebPages.online()
            Taps.waitForText(home, "Flu Shots")
            Taps.tap(home, "Flu Shots")
            val jump = Program.open<CustomWebModeJumpActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == CustomWebModeJumpActivity::class.java.name }
            }).get()
            WebPages.waitForUrl(jump, "https://portal.example/MyChart/FluShots?token=t3")
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "flushots" in token)
        }
    }
}
