/*
 * Messages inbox: the message link lists the messages from the search; a tap on one opens its
 * detail; its delete button deletes it; a typed query lists what the search gives.
 */
package com.ixlato.lib.message

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.app.enterprise.testing.ProgramReset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.lib.content.ContentJobs.composeRoots
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MessagesTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun messagesInbox() {
        Program.standIn("home", "content").use {
            openLink("message").use {
                shows(it.get(), "Messages")
                shows(it.get(), "Your results are ready")
            }
        }
    }

    @Test
    fun tapOnAMessageOpensItsDetail() {
        Program.standIn("home", "content").use {
            openLink("message").use {
                tap(it.get(), "Your results are ready")
                // The sender is the detail's own (GET /api/messages/11).
                shows(it.get(), "Dr. Lee at the Care Team")
            }
        }
    }

    @Test
    fun deleteButtonDeletesTheMessage() {
        Program.standIn("home", "content").use { server ->
            openLink("message").use {
                // The button a swipe uncovers behind the row.
                tap(it.get(), "Delete")
                until { server.requests().firstOrNull { r -> r.method == "DELETE" && r.path == "/api/messages/11" } }
            }
        }
    }

    @Test
    fun searchFiltersTheInbox() {
        Program.standIn("home", "content", "message-search").use { server ->
            openLink("message").use {
                shows(it.get(), "Your results are ready")
                server.answer("POST", "/api/messages/search", 200, Paths.get(javaClass.getResource("/standin/message-search/messages-flu.json")!!.toURI()))
                val field = composeRoots(it.get().window.decorView).flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                    .first { node -> SemanticsActions.SetText in node.config }
                field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("flu"))
                shows(it.get(), "Your flu shot is due")
                // The typed query goes in the search request's body.
                assertTrue(server.requests().any { r -> r.path!!.startsWith("/api/messages/search") && r.body.clone().readUtf8() == """[{"param":"query","value":"flu"}]""" })
            }
        }
    }
}
