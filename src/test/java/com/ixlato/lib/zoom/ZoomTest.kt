/*
 * Join a video visit: a zoom2 link opens the join screen, which closes when the Zoom SDK (its stand-in) refuses to start.
 */
package com.ixlato.lib.zoom

import org.junit.Assert.assertTrue
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentReset
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ZoomTest {

    @Before
    fun clearEarlierProgram() = ContentReset.clear()

    @Test
    fun videoVisitLinkClosesWhenTheSdkRefuses() {
        Program.standIn("home", "content").use {
            openLink("zoom2/j/123456?uname=Pat&pwd=secret").use {
                Program.waitFor { it.get().isFinishing.takeIf { finishing -> finishing } }
                assertTrue(it.get().isFinishing)
            }
        }
    }
}
