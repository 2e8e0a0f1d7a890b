/*
 * Health library: the library link shows the stories and topics from the library host, which a
 * setting points at the stand-in; a tap on a topic opens it, a tap on a story opens it, and a
 * typed query shows the search results.
 */
package com.ixlato.lib.library

import android.app.Activity
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.composeRoots
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.stubs.server.StandInServer
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs under Robolectric with the application loaded lazily. Each test starts a server with the
 * "home" and "content" answer sets, points the library host at it and opens the library link. It
 * then checks what the screen shows and which requests the server logged.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HealthLibraryTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    /** Points the library host at the stand-in. */
    private fun libraryAt(server: StandInServer) {
        // Stores the server's /library address under health_library_host in the private
        // outside_hosts preferences, with one trailing slash dropped if there is one. commit()
        // writes synchronously, so the setting is in place before openLink starts the screen.
        Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("health_library_host", server.url("/library").removeSuffix("/")).commit()
    }

    /** Scrolls the library's list (the first one on screen) down to its topics, as a user would. */
    private fun scrollToTopics(activity: Activity) {
        // Waits until "All topics" is on screen, so the list is composed before its semantics
        // nodes are searched.
        shows(activity, "All topics")
        // Gathers every unmerged semantics node under the window's compose roots and runs the
        // ScrollToIndex action of the first node that has one, with index 1. If no node can
        // scroll, first throws NoSuchElementException and the test fails.
        composeRoots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(1)
    }

    /**
     * Stories appear without scrolling, but "Heart Health" is only looked for after scrollToTopics
     * has run.
     */
    @Test
    fun healthLibraryShowsItsStories() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            // use closes what openLink returns when the block ends, even if an assertion inside it
            // fails.
            openLink("coffey_health_library").use {
                shows(it.get(), "Walking every day")
                scrollToTopics(it.get())
                shows(it.get(), "Heart Health")
            }
            // The library's password from remote config goes with each request.
            assertTrue(server.requests().any { it.path == "/library/v1/HealthLibrary/demo/GetStories?nRApiPassword=pw" })
        }
    }

    @Test
    fun tapOnATopicOpensIt() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            openLink("coffey_health_library").use {
                // The topic sits below the stories, so the list is scrolled before the tap.
                scrollToTopics(it.get())
                tap(it.get(), "Heart Health")
                // The topic's teaser and its basic stories (GetStoriesForTopic/5).
                shows(it.get(), "Keep your heart strong")
                shows(it.get(), "The basics")
            }
        }
    }

    @Test
    fun tapOnAStoryOpensIt() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            openLink("coffey_health_library").use {
                tap(it.get(), "Walking every day")
                // until is given a lookup that yields null while the story's WebView is not yet in
                // the window.
                val webView = until { it.get().window.decorView.findViewById<WebView>(com.ixlato.lib.library.R.id.healthLibraryCoffeyStoryWebView) }
                // lastLoadDataWithBaseURL is Robolectric's record of the last loadDataWithBaseURL
                // call, and its data is the HTML that was passed. It stays null until the story
                // page has been loaded.
                val page = until { shadowOf(webView).lastLoadDataWithBaseURL?.data }
                // The page itself is the failure message, so a failed run shows the HTML that was
                // actually loaded.
                assertTrue(page, "Thirty minutes a day helps your heart." in page)
            }
        }
    }

    @Test
    fun aStoryWithItsImageOnlyInTheBodyShowsItOnTop() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            // The answer for story 9 is set before the link is opened, so the story request gets a
            // body whose only image sits inside the paragraph.
            server.answer("GET", "/library/v1/HealthLibrary/demo/GetStory/9", 200,
                """{"Story": [{"HIStoryID": "9", "Headline": "Walking every day", "Body": "<p><img src=\"https://images.example.com/walk.png\"/>Thirty minutes a day helps your heart.</p>"}]}""")
            openLink("coffey_health_library").use {
                tap(it.get(), "Walking every day")
                val webView = until { it.get().window.decorView.findViewById<WebView>(com.ixlato.lib.library.R.id.healthLibraryCoffeyStoryWebView) }
                val page = until { shadowOf(webView).lastLoadDataWithBaseURL?.data }
                // The expected prefix is compared character for character, so any change to the
                // image markup the screen builds breaks this check.
                assertTrue(page, page.startsWith("""<img width="100%" height="200px;"src="https://images.example.com/walk.png">"""))
            }
        }
    }

    @Test
    fun searchShowsTheResults() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            openLink("coffey_health_library").use {
                shows(it.get(), "Walking every day")
                // The first node that offers SetText is taken as the search field.
                val field = composeRoots(it.get().window.decorView).flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                    .first { node -> SemanticsActions.SetText in node.config }
                // Invoking SetText replaces the field's text, as typing would.
                field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("stretch"))
                shows(it.get(), "Stretching after a walk")
                // A prefix match leaves room for any further query parameters after searchText.
                assertTrue(server.requests().any { r -> r.path.orEmpty().startsWith("/library/v1/HealthLibrary/demo/GetSearchStories?searchText=stretch") })
            }
        }
    }

    @Test
    fun aFailedSearchLeavesLaterSearchesWorking() {
        Program.standIn("home", "content").use { server ->
            libraryAt(server)
            openLink("coffey_health_library").use {
                shows(it.get(), "Walking every day")
                // Looks the field up afresh on every call, so no node found before the failed
                // search is reused.
                fun type(query: String) = composeRoots(it.get().window.decorView).flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                    .first { node -> SemanticsActions.SetText in node.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
                // The failing answer is registered for the path without a query string.
                server.answer("GET", "/library/v1/HealthLibrary/demo/GetSearchStories", 500, "")
                type("walk")
                // Waits until the failing request has reached the server, so the 500 answer is the
                // one that was served before it is swapped.
                until { server.requests().firstOrNull { r -> r.path.orEmpty().startsWith("/library/v1/HealthLibrary/demo/GetSearchStories?searchText=walk") } }
                // The successful answer is the library-search.json test resource.
                server.answer("GET", "/library/v1/HealthLibrary/demo/GetSearchStories", 200, Paths.get(javaClass.getResource("/standin/content/library-search.json")!!.toURI()))
                type("stretch")
                shows(it.get(), "Stretching after a walk")
            }
        }
    }
}
