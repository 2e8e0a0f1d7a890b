/*
 * Feature links to record screens, signed in: a test result detail link (labdetail) opens the
 * result's detail, the organization's web page for the link's order; a MyChart Now home link
 * (mychartnow/home) opens the full-screen Now page: the hospital stay's
 * activities and its close button (standin/portal-now).
 */
package com.ixlato.app.enterprise.ui.mychart.record

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.testresults.TestResultDetailActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class RecordRoutesTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun testResultDetailLinkOpensTheOrdersDetailPage() {
        Program.standIn("home", "portal", "portal-record-labdetail").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            WebPages.online()
            DeepLinkManager.executeUrl(home, "epichttp://labdetail?orderId=ord-77")
            val detail = Program.open<TestResultDetailActivity>(Program.nextScreen()).get()
            WebPages.waitForUrl(detail, "https://portal.example/MyChart/TestResults/Details?token=t7")
            val token = server.requests().last { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "ord-77" in token)
        }
    }

    @Test
    fun nowHomeLinkOpensTheStay() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Visit Summary")
            Program.nextScreen()
            DeepLinkManager.executeUrl(home, "epichttp://mychartnow/home")
            // Not laid out: the page's collapsing header resizes its photo on every layout, which
            // the test's main looper would run without end.
            val now = Robolectric.buildActivity(ComponentActivity::class.java, Program.nextScreen()).create().start().resume().get()
            Taps.waitForText(now, "YOUR HOSPITAL STAY")
            val shown = Program.texts(now)
            assertTrue(shown.toString(), shown.containsAll(listOf("Visit Summary", "Checklist", "Close")))
        }
    }
}
