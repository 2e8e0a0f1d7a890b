/*
 * The blog: the blog link opens the list of posts from the stand-in; its Filters button opens the
 * filters screen with the stand-in's options. The next page is asked as the list's end shows, and
 * filters applied on the filters screen are saved and the list asked again.
 */
package com.ixlato.lib.blog

import android.app.Activity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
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
            Program.open<Activity>(AppLinks.open("blog")).use {
                Taps.waitForText(it.get(), "Flu shots are here")
                assertTrue("Eating well in winter" in Program.texts(it.get()))
            }
        }
    }

    @Test
    fun theFiltersButtonShowsTheFilterOptions() {
        Program.standIn("home", "blog").use {
            Program.open<Activity>(AppLinks.open("blog")).use {
                Taps.tap(it.get(), Taps.waitForText(it.get(), "Filters"))
                Program.open<Activity>(Program.nextScreen()).use { filters ->
                    Taps.waitForText(filters.get(), "Nutrition")
                    assertTrue(listOf("Topics", "Wellness", "Apply").all { t -> t in Program.texts(filters.get()) })
                }
            }
        }
    }

    @Test
    fun theListsEndAsksForTheNextPage() {
        Program.standIn("home", "blog", "blog-pages").use { server ->
            Program.open<Activity>(AppLinks.open("blog")).use {
                Taps.waitForText(it.get(), "Flu shots are here")
                // The first page's last post shows, so the list asks for the page after it.
                Program.waitFor { server.requests().firstOrNull { r -> r.path == "/api/blogs?page=2&itemsPerPage=20" } }
            }
        }
    }

    @Test
    fun appliedFiltersAreSavedAndTheListAskedAgain() {
        Program.standIn("home", "blog", "blog-pages").use { server ->
            Program.open<Activity>(AppLinks.open("blog")).use { blog ->
                Taps.tap(blog.get(), Taps.waitForText(blog.get(), "Filters"))
                val filtersIntent = Program.nextScreen()
                Program.open<Activity>(filtersIntent).use { filters ->
                    Taps.tap(filters.get(), Taps.waitForText(filters.get(), "Nutrition"))
                    Taps.tap(filters.get(), "Apply")
                    Program.waitFor { filters.get().isFinishing.takeIf { f -> f } }
                    val result = shadowOf(filters.get())
                    shadowOf(blog.get()).receiveResult(filtersIntent, result.resultCode, result.resultIntent)
                }
                val put = Program.waitFor { server.requests().firstOrNull { r -> r.method == "PUT" && r.path == "/api/blogs/filters" } }
                val body = put.body.readUtf8()
                assertTrue(body, "nutrition" in body && "topic" in body)
                Program.waitFor { server.requests().takeIf { r -> r.count { q -> q.path!!.startsWith("/api/blogs?page=1") } >= 2 } }
            }
        }
    }
}
