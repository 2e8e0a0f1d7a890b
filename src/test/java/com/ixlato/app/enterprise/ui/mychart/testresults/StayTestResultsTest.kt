/*
 * The hospital stay's test results, signed in: the Now panel names the stay's Test Results
 * activity (WB_RESULTS); the patient may see results in the app but not the bedside results web
 * page, so the activity opens the app's own results list for the stay, which asks for the
 * encounter's results and shows them; tapping a result opens its detail, the organization's web
 * page for that order. A patient who may also see the bedside results web page gets that page
 * instead of the list.
 */
package com.ixlato.app.enterprise.ui.mychart.testresults

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.testresults.TestResultDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class StayTestResultsTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun stayResultsListOpensAResultsDetail() {
        Program.standIn("home", "portal", "portal-now", "portal-results-native").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Test Results")
            Program.nextScreen()
            Taps.tap(home, "Test Results")
            val list = Program.open<Activity>(Program.nextScreen()).get()
            Taps.waitForText(list, "Complete Blood Count")
            val asked = server.requests().first { it.path == "/rest_2017/0/TestResults/List" }.body.readUtf8()
            assertTrue(asked, "\"NowEncounterCSN\":\"1001\"" in asked)
            WebPages.online()
            Taps.tap(list, "Complete Blood Count")
            val detail = Program.open<TestResultDetailActivity>(Program.nextScreen()).get()
            WebPages.waitForUrl(detail, "https://portal.example/MyChart/TestResults/Details?token=t5")
            assertEquals("Complete Blood Count", detail.title.toString())
            val token = server.requests().last { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "ord-55" in token)
        }
    }

    @Test
    fun bedsideResultsAccessOpensTheResultsWebPageInsteadOfTheList() {
        Program.standIn("home", "portal", "portal-now", "portal-results-native", "portal-results-bedside").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Test Results")
            Program.nextScreen()
            WebPages.online()
            Taps.tap(home, "Test Results")
            WebPages.waitForUrl(Program.open<Activity>(Program.nextScreen()).get(), "https://portal.example/MyChart/Now/TestResults?token=t6")
            val token = server.requests().last { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "epichttp://app/test-results" in token)
            assertTrue(server.requests().none { it.path == "/rest_2017/0/TestResults/List" })
        }
    }
}
