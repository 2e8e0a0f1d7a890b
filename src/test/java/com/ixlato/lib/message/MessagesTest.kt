/*
 * Messages inbox: the message link lists the messages from the search; a tap on one opens its
 * detail; its delete button deletes it.
 */
package com.ixlato.lib.message

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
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
}
