/*
 * The bridge's own jobs from the program's start: the batch analytics upload, the cached GET
 * client, a filter screen's result returning to its list, a list's second page, the UI kit's list
 * items on a page, the search bar's date picker, and the location disclosure.
 */
package com.ixlato.lib.milton

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.content.ContentJobs
import com.ixlato.lib.homescreen.nextAppScreen
import com.ixlato.lib.homescreen.openLink
import com.ixlato.lib.homescreen.showing
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.time.Duration

/**
 * Each test starts its own program with the named answer sets, then drives a screen and checks
 * both what it shows and what the server received.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BridgeJobsTest {

    /**
     * The program is cleared only before each test, so each one begins without an earlier test's
     * screens or state.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun analyticsEventsAreUploadedInABatch() {
        Program.standIn("homescreen", "bridge").use { server ->
            Program.open<Activity>(Program.startFromSplash()).use {
                showing(it.get(), "Our services")
                // The main looper is moved six seconds ahead so that timed work can run; the
                // analytics upload is looked for only after that.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
                val upload = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/api/analytics" } }
                assertEquals("POST", upload.method)
                // The upload is one POST whose body must include the home_view event from the home
                // screen shown above.
                assertTrue(upload.body.readUtf8().contains("home_view"))
            }
        }
    }

    @Test
    fun aSecondOpenIsServedFromTheCacheWhenTheServerFails() {
        Program.standIn("homescreen", "pagebuilder").use { server ->
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "page/rearrange/tour", "modal")
                // The first open gets the editor layout from the server; the dialog is dismissed
                // so that the second open shows a new one.
                editorTexts().also { (editor, _) -> editor.dismiss() }
                // From here the layout request fails with 500, so the same texts on the second
                // open must come from what the first open cached.
                server.answer("GET", "/api/layout_settings/arrangement_editor/tour", 500, "")
                openLink(home.get(), "page/rearrange/tour", "modal")
                val (_, shows) = editorTexts()
                assertEquals(listOf("Shown on the page", "Pharmacy", "Labs", "Hidden", "Apply"), shows)
                // A count of 2 shows that the second open still asked the server before the cached
                // layout was shown.
                assertEquals(2, server.requests().count { r -> r.path == "/api/layout_settings/arrangement_editor/tour" })
            }
        }
    }

    /**
     * Waits for the latest dialog that is showing, then for its texts to include "Apply", the last
     * one in the list, so that the list is complete when it is read; the dialog is returned too so
     * the caller can dismiss it.
     */
    private fun editorTexts(): Pair<Dialog, List<String>> {
        val editor = Program.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        return editor to Program.waitFor { Program.texts(editor.window!!.decorView).takeIf { t -> "Apply" in t } }
    }

    @Test
    fun appliedFiltersReturnToTheListWhichAsksForThem() {
        Program.standIn("home", "blog", "bridge").use { server ->
            Program.open<Activity>(AppLinks.open("blog")).use { blog ->
                Taps.tap(blog.get(), Taps.waitForText(blog.get(), "Filters"))
                // The intent the blog started for its filter screen is kept so that the filter
                // screen's result can be handed back to the blog against it.
                val request = Program.nextScreen()
                Program.open<Activity>(request).use { filters ->
                    Taps.tap(filters.get(), Taps.waitForText(filters.get(), "Nutrition"))
                    Taps.tap(filters.get(), "Apply")
                    // The result code and intent are read only after the filter screen is
                    // finishing, when Apply has set them.
                    Program.waitFor { filters.get().takeIf { it.isFinishing } }
                    // The filter screen's result is passed to the blog by hand, as if it had
                    // returned through the request above.
                    shadowOf(blog.get()).receiveResult(request, shadowOf(filters.get()).resultCode, shadowOf(filters.get()).resultIntent)
                }
                // The list requests are counted now so that the wait below notices the new request
                // made after the result.
                val listed = server.requests().count { r -> r.path!!.startsWith("/api/blogs?") }
                // The list saves the returned selection and asks for its posts again.
                ContentJobs.until { server.requests().count { r -> r.path!!.startsWith("/api/blogs?") }.takeIf { n -> n > listed } }
                val saved = server.requests().filter { r -> r.method == "PUT" && r.path == "/api/blogs/filters" }
                // The last PUT is the one made after Apply, and its saved selection must name
                // nutrition.
                assertTrue(saved.last().body.readUtf8().contains("nutrition"))
            }
        }
    }

    @Test
    fun scrollingToTheListsEndAsksForItsSecondPage() {
        Program.standIn("home", "blog", "bridge-paging").use { server ->
            Program.open<Activity>(AppLinks.open("blog")).use { blog ->
                Taps.waitForText(blog.get(), "Post 1")
                // Before any scrolling, the second page has not been asked for.
                assertTrue(server.requests().none { r -> r.path!!.startsWith("/api/blogs?page=2") })
                val list = ContentJobs.composeRoots(blog.get().window.decorView)
                    .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                    .first { SemanticsActions.ScrollToIndex in it.config }
                // Index 19 is the 20th item, the end of the first page, and scrolling there must
                // bring the request for page 2.
                list.config[SemanticsActions.ScrollToIndex].action!!(19)
                ContentJobs.until { server.requests().firstOrNull { r -> r.path!!.startsWith("/api/blogs?page=2") } }
                // The second page's post follows the first page's last.
                ContentJobs.until { runCatching { list.config[SemanticsActions.ScrollToIndex].action!!(20) }.getOrNull() }
                // Index 20 exists only once page 2 is in: each scroll that throws becomes null
                // through runCatching, so until retries until the scroll succeeds, and then Post
                // 21 must be showing.
                ContentJobs.shows(blog.get(), "Post 21")
                assertTrue(server.requests().any { r -> r.path!!.startsWith("/api/blogs?page=2") })
            }
        }
    }

    @Test
    fun aPageShowsTheKitsListItems() {
        Program.standIn("homescreen", "bridge-kit").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                // The kit page opens as a modal, and it is the next app screen opened below.
                openLink(home.get(), "page/kit", "modal")
                Program.open<Activity>(nextAppScreen()).use { page ->
                    val shows = showing(page.get(), "What to bring")
                    // rating with its breakdown button, bullet list, hours, icon text
                    assertTrue(shows.containsAll(listOf("4.5 out of 5", "View more", "Photo ID", "Insurance card", "Hours", "Mon", "8 am to 5 pm", "Parking",
                        "Free for patients")))
                }
            }
        }
    }

    @Test
    fun aDatePickedInTheSearchBarSearchesTheList() {
        Program.standIn("home", "events", "bridge-search").use { server ->
            Program.open<FragmentActivity>(AppLinks.open("events")).use { events ->
                Taps.waitForText(events.get(), "Health fair")
                Taps.tap(events.get(), "Any date")
                // The date picker is found by its fragment tag, and only as a DialogFragment.
                val picker = Program.waitFor { events.get().supportFragmentManager.findFragmentByTag("DatePickerFragment") as? DialogFragment }
                // Confirming without choosing another day is expected to pick today, which is why
                // the text looked for is today's date in MM/dd/yy.
                Program.waitFor { picker.dialog?.findViewById<View>(com.google.android.material.R.id.confirm_button) }.performClick()
                val picked = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yy"))
                ContentJobs.shows(events.get(), picked)
                // Bodies are read through clone, so the recorded request keeps its body; the
                // search looked for is the events request whose body holds the picked date.
                val search = ContentJobs.until { server.requests().filter { r -> r.path == "/api/events" }.map { r -> r.body.clone().readUtf8() }.firstOrNull { b -> picked in b } }
                assertTrue(search.contains("date"))
            }
        }
    }

    @Test
    fun locationsAskThroughTheDisclosureFirst() {
        Program.standIn("home", "places").use {
            ContentJobs.openLink("locations").use {
                // Opening locations shows this disclosure dialog, and its texts are checked in
                // order: the title, the question, then Not now and Allow.
                val dialog = Program.waitFor { ShadowDialog.getLatestDialog() }
                assertEquals(listOf("Location access", "Enterprise uses your location to sort results by distance from you. Allow location access?",
                    "Not now", "Allow"), Program.texts(dialog.window!!.decorView))
            }
        }
    }
}
