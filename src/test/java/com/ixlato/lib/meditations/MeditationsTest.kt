/*
 * Meditations: the meditations link lists the categories with their exercises.
 */
package com.ixlato.lib.meditations

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentReset
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MeditationsTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ContentReset.clear()

    @Test
    fun meditationsCategories() {
        Program.standIn("home", "content").use {
            openLink("meditations").use {
                shows(it.get(), "Calm Breathing")
            }
        }
    }
}
