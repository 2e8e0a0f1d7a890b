/*
 * The blog: the blog link opens the list of posts from the stand-in; its Filters button opens the
 * filters screen with the stand-in's options, shown once after the screen is turned. (Paging and
 * filters applied: milton/BridgeJobsTest.)
 */
package com.ixlato.lib.blog

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.blog.ui.filter.BlogFilterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BlogTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun theBlogLinkShowsThePosts() {
        Program.standIn("home", "blog").use {
            // AppLinks.open gives the screen the blog link leads to; Program.open starts it, and
            // use closes it when the block ends.
            Program.open<Activity>(AppLinks.open("blog")).use {
                // Waiting on one post's title means the list has loaded, so the second title can
                // be checked at once without another wait.
                Taps.waitForText(it.get(), "Flu shots are here")
                assertTrue("Eating well in winter" in Program.texts(it.get()))
            }
        }
    }

    @Test
    fun theFiltersButtonShowsTheFilterOptions() {
        Program.standIn("home", "blog").use {
            Program.open<Activity>(AppLinks.open("blog")).use {
                // The view that waitForText found is what gets tapped, so the tap can't land
                // before the button shows.
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Filters"))
                Program.open<Activity>(Program.nextScreen()).use { filters ->
                    Taps.waitForText(filters.get(), "Nutrition")
                    // All three labels must be shown; all fails if any one of them is missing.
                    assertTrue(listOf("Topics", "Wellness", "Apply").all { t -> t in Program.texts(filters.get()) })
                }
            }
        }
    }

    @Test
    fun theFiltersScreenTurnedKeepsOneFilterList() {
        Program.standIn("home", "blog").use {
            Program.open<Activity>(AppLinks.open("blog")).use {
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Filters"))
                // FragmentActivity is asked for here because the check below needs its
                // supportFragmentManager.
                Program.open<FragmentActivity>(Program.nextScreen()).use { filters ->
                    Taps.waitForText(filters.get(), "Nutrition")
                    // Recreating the activity stands for the screen being turned, and the fragment
                    // manager restores the fragments it held.
                    filters.recreate()
                    Taps.waitForText(filters.get(), "Nutrition")
                    // A screen that added a fresh filter fragment on every create, beside the
                    // restored one, would count two here.
                    assertEquals(1, filters.get().supportFragmentManager.fragments.count { f -> f is BlogFilterFragment })
                }
            }
        }
    }
}
