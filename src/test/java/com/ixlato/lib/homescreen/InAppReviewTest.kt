/*
 * The in-app review: the first home of an install keeps its launch count as the review's baseline
 * (in_app_review_prefs), and the home asks the store for a review ten (and twenty) launches later.
 * Earlier launches stand in the app's stored counts, as on a device with an earlier run. The store
 * isn't there under test: Play's review library logs the request and answers that it is missing.
 */
package com.ixlato.lib.homescreen

import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class InAppReviewTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun tenthLaunchAfterTheFirstAsksForAReview() {
        val request = launchAfter(earlierLaunches = 10) { reviewRequests().firstOrNull() }
        assertTrue(request, "requestInAppReview" in request)
    }

    @Test
    fun ninthLaunchAfterTheFirstDoesNot() {
        launchAfter(earlierLaunches = 9) { true }
        assertFalse(reviewRequests().any())
    }

    /** Starts the program to its home once the install has had [earlierLaunches], the first being the baseline. */
    private fun <T> launchAfter(earlierLaunches: Int, until: () -> T?): T {
        storePrefs("app_popup_preference_name", "<int name=\"current_launch_count\" value=\"$earlierLaunches\" />")
        storePrefs("in_app_review_prefs", "<int name=\"in_app_review_counter\" value=\"1\" />")
        Program.standIn("shell").use {
            HomeScreen.open(Program.startFromSplash()).use { home ->
                Program.waitFor { Program.texts(home.get()).takeIf { "Find a doctor" in it } }
                return Program.waitFor(until)
            }
        }
    }

    private fun reviewRequests() = ShadowLog.getLogsForTag("PlayCore").map { it.msg }.filter { "InAppReview" in it }

    private fun storePrefs(name: String, entry: String) {
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.advocate.myadvocate-dataDir")
        val prefs = Files.createDirectories(dataDir.resolve("shared_prefs")).resolve("$name.xml")
        Files.writeString(prefs, "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    $entry\n</map>\n")
    }
}
