/*
 * Join a video visit: a zoom2 link opens the join screen, which waits with its loading indicator
 * while the Zoom SDK (its stand-in) does not start.
 */
package com.ixlato.lib.zoom

import android.view.View
import com.ixlato.app.enterprise.R
import org.junit.Assert.assertEquals
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.app.enterprise.testing.ProgramReset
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
}
