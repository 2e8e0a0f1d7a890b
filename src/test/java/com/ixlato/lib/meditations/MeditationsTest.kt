/*
 * Meditations: the meditations link lists the categories with their exercises; a tap on one opens
 * the player.
 */
package com.ixlato.lib.meditations

import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.app.enterprise.testing.ProgramReset
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MeditationsTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun meditationsCategoriesOpenThePlayer() {
        Program.standIn("home", "content").use {
            openLink("meditations").use {
                tap(it.get(), "Calm Breathing")
                val player = until { shadowOf(Program.app).nextStartedActivity }
                assertEquals("MeditationsPlayerActivity", player.component!!.className.substringAfterLast('.'))
            }
        }
    }
}
