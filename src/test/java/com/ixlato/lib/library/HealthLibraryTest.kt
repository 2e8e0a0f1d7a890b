/*
 * Health library: the library link lists its topics and stories from the library host (the stand-in).
 */
package com.ixlato.lib.library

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
class HealthLibraryTest {

    @Before
    fun clearEarlierProgram() = ContentReset.clear()

    @Test
    fun healthLibraryTopicsAndStory() {
        Program.standIn("home", "content").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("health_library_host", server.url("/library").removeSuffix("/")).commit()
            openLink("coffey_health_library").use {
                shows(it.get(), "Heart Health")
            }
            println("Asked: " + server.requests().map { r -> r.method + " " + r.path })
        }
    }
}
