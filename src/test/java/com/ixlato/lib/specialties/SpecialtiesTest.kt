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
                try { shows(it.get(), "Orthopedics") } finally { val f = it.get().supportFragmentManager.fragments.first() as com.ixlato.lib.specialties.ui.main.SpecialtiesMainFragment; val st = f.viewModel.stateObservable.blockingFirst(); println("STATE items=" + st.items + " empty=" + st.showSearchEmptyState); fun dump(v: android.view.View, d: String) { println(d + v.javaClass.name + " vis=" + v.visibility + " " + v.width + "x" + v.height); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$d  ") }
                dump(it.get().window.decorView, ""); (f.view as? androidx.compose.ui.platform.ComposeView)?.let { cv -> fun sd(n: androidx.compose.ui.semantics.SemanticsNode, d: String) { println(d + n.config + " " + n.size); n.children.forEach { c -> sd(c, "$d  ") } }; sd((cv.getChildAt(0) as androidx.compose.ui.platform.ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode, "") } }
                tap(it.get(), "Orthopedics")
                shows(it.get(), "Bones and joints")
            }
        }
    }
}
