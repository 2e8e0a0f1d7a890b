/*
 * Specialties: the specialties link lists them; a tap opens the specialty detail.
 */
package com.ixlato.lib.specialties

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
class SpecialtiesTest {

    @Before
    fun clearEarlierProgram() = ContentReset.clear()

    @Test
    fun specialtiesListAndDetail() {
        Program.standIn("home", "content").use {
            openLink("specialties").use {
                try { shows(it.get(), "Orthopedics") } catch (e: AssertionError) { println("FIRST " + e.message); val cv = it.get().supportFragmentManager.fragments.first().view as android.view.ViewGroup; val root = (cv.getChildAt(0) as androidx.compose.ui.platform.ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode; val lc = root.children.first(); println("ROWS " + lc.config[androidx.compose.ui.semantics.SemanticsProperties.CollectionInfo].rowCount);  shows(it.get(), "Orthopedics"); println("AFTER LAYOUT OK") }
                tap(it.get(), "Orthopedics")
                shows(it.get(), "Bones and joints")
            }
        }
    }
}
