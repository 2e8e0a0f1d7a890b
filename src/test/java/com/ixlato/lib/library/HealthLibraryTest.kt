/*
 * Health library: the library link shows the stories from the library host, which a setting points
 * at the stand-in.
 */
package com.ixlato.lib.library

import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertTrue
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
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
class HealthLibraryTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun healthLibraryShowsItsStories() {
        Program.standIn("home", "content").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("health_library_host", server.url("/library").removeSuffix("/")).commit()
            openLink("coffey_health_library").use {
                shows(it.get(), "Walking every day")
            }
            // The library's password from remote config goes with each request.
            assertTrue(server.requests().any { it.path == "/library/v1/HealthLibrary/demo/GetStories?nRApiPassword=pw" })
        }
    }
}
