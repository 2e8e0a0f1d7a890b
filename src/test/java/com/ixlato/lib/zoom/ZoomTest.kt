/*
 * Join a video visit: a zoom2 link opens the join screen, which waits with its loading indicator
 * while the Zoom SDK (its stand-in) does not start. A zoom link first follows Zoom's redirects
 * (its host a setting points at the stand-in) to the meeting's id and password; when they don't
 * lead to a meeting, the link opens on the web instead.
 */
package com.ixlato.lib.zoom

import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import com.ixlato.app.enterprise.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.webview.DhWebViewActivity
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ZoomTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun videoVisitLinkWaitsOnTheJoinScreen() {
        Program.standIn("home", "content").use {
            openLink("zoom2/j/123456?uname=Pat&pwd=secret").use {
                // The meeting waits for the SDK, which its stand-in never starts: the join screen
                // keeps its loading indicator up.
                val loading = it.get().findViewById<View>(R.id.dhLoadingViewIndeterminateCircleFullTranslucentLayout)
                assertEquals("ZoomTransparentActivity", it.get().javaClass.simpleName)
                assertEquals(View.VISIBLE, loading?.visibility)
            }
        }
    }

    @Test
    fun videoVisitLinkFollowsZoomsRedirectToTheMeeting() {
        Program.standIn("home", "content", "hosts").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("zoom_host", server.url("/zoom/")).commit()
            openLink("zoom?data=visit1").use {
                until { server.requests().firstOrNull { r -> r.path == "/zoom/j/123456?pwd=secret&uname=Pat" } }
                // Lets the answer reach the screen.
                repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
                assertEquals("/zoom/telehealth?data=visit1", server.requests().first { r -> r.path!!.startsWith("/zoom/") }.path)
                // The meeting is joined in the app (the SDK stand-in never starts), not in the web fallback.
                val loading = it.get().findViewById<View>(R.id.dhLoadingViewIndeterminateCircleFullTranslucentLayout)
                assertFalse(it.get().isFinishing)
                assertEquals(View.VISIBLE, loading?.visibility)
            }
        }
    }

    @Test
    fun videoVisitLinkWithNoMeetingOpensOnTheWeb() {
        Program.standIn("home", "content", "hosts").use { server ->
            // Zoom's host answers nothing here (404), so no meeting id comes back.
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("zoom_host", server.url("/gone/")).commit()
            openLink("zoom?data=visit2").use {
                // No Custom Tabs browser under test: the fallback opens the in-app web view.
                val web = until { shadowOf(Program.app).nextStartedActivity }
                assertEquals(DhWebViewActivity::class.java.name, web.component!!.className)
                assertTrue(web.extras.toString(), web.extras.toString().contains(server.url("/gone/telehealth?data=visit2")))
                assertTrue(it.get().isFinishing)
            }
        }
    }
}
