/*
 * Specialties: the specialties link opens the list, which searches the specialties and shows them;
 * a tap on one opens its detail.
 */
package com.ixlato.lib.specialties

import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import org.robolectric.Shadows.shadowOf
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
class SpecialtiesTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun specialtiesLinkSearchesTheSpecialties() {
        Program.standIn("home", "content").use { server ->
            openLink("specialties").use {
                shows(it.get(), "Specialties")
                shows(it.get(), "Orthopedics")
            }
            assertEquals("POST", server.requests().first { it.path == "/api/specialties?page=1" }.method)
        }
    }

    @Test
    fun tapOnASpecialtyOpensItsDetail() {
        Program.standIn("home", "content").use {
            openLink("specialties").use {
                tap(it.get(), "Orthopedics")
                // The row's link opens the detail as a modal screen, showing its own item (GET /api/specialties/2).
                Program.open<FragmentActivity>(until { shadowOf(Program.app).nextStartedActivity }).use { detail ->
                    shows(detail.get(), "Care for bones, joints and muscles")
                }
            }
        }
    }
}
