/*
 * The message center's actions on an open message, signed in: deleting the message (menu, then
 * the confirmation) asks the server to delete it and takes it off the inbox; a link in its body
 * opens the screen it names, and a link shown by its address keeps its place before the next link.
 */
package com.ixlato.app.enterprise.ui.mychart.messages

import android.app.Activity
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import epic.mychart.android.library.messages.MessagesActivity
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

/**
 * Checks what can be done to a message opened in the inbox, with the server started from the named
 * answer sets. In every test, openMessage signs in, opens the inbox and taps the message until its
 * body shows, and the test then works on that same inbox activity. Deleting goes through the menu
 * and the confirmation dialog and is checked both in the request body and in the inbox's texts.
 * The link tests find the body's TextView, read its ClickableSpans and either click the only one
 * or compare the text each one covers.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMessageActionsTest {

    /**
     * The message subject that openMessage taps to open the message, and that the delete test
     * later expects to be gone from the inbox.
     */
    private val subject = "Your visit follow-up"

    /**
     * Runs before each test, so each test starts its program from a cleared state.
     */
    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun deletingTheOpenMessageRemovesItFromTheInbox() {
        // portal-record-messages supplies the message and the answer to the delete request.
        Program.standIn("home", "portal", "portal/messages", "portal-record-messages").use { server ->
            val inbox = openMessage(server)
            // The delete action lives in the menu of the inbox activity, because the message is
            // open inside it.
            shadowOf(inbox).clickMenuItem(R.id.MessageBodyMenu_Delete)
            val confirm = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // Checks the label before clicking, so the click goes to the Delete button and not to
            // some other positive choice.
            assertEquals("Delete", confirm.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // firstOrNull stays null until the request arrives, so waitFor keeps polling until the
            // app has sent it.
            val asked = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/deleteMessages" } }.body.readUtf8()
            assertTrue(asked, "m1" in asked)
            // Passes only once the subject no longer appears among the inbox's texts.
            Program.waitFor { inbox.takeIf { subject !in Program.texts(it) } }
        }
    }

    @Test
    fun aLinkInTheMessageOpensItsScreen() {
        // portal/health is added so the screen the link opens has its own answers.
        Program.standIn("home", "portal", "portal/messages", "portal/health", "portal-record-messages").use { server ->
            val inbox = openMessage(server)
            val body = textViews(inbox.window.decorView).first { "your allergies" in it.text.toString() }
            // The cast fails if the body was set as plain text, which would mean no links were
            // made.
            val text = body.text as Spanned
            // single() also asserts that the body holds exactly one link; onClick acts as the tap
            // on it.
            text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(body)
            val summary = Program.open<HealthSummaryActivity>(Program.nextScreen())
            Taps.waitForText(summary.get(), "Penicillin")
        }
    }

    @Test
    fun aLinkShownByItsAddressKeepsItsPlaceBeforeTheNextLink() {
        Program.standIn("home", "portal", "portal/messages", "portal-record-messages", "portal-record-messages/anchor-text").use { server ->
            val inbox = openMessage(server, "Open epichttp://allergies or check your medicines before the visit.")
            val body = textViews(inbox.window.decorView).first { "your medicines" in it.text.toString() }
            val text = body.text as Spanned
            // Maps each span to the text it covers, so a span shifted by even one character no
            // longer matches.
            val links = text.getSpans(0, text.length, ClickableSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
            assertEquals(listOf("epichttp://allergies", "your medicines"), links.sorted())
        }
    }

    private fun openMessage(server: StandInServer, body: String = "Please check your allergies before the visit."): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Messages")
        Taps.tap(home, "Messages")
        val inbox = Program.open<MessagesActivity>(Program.nextScreen()).get()
        Taps.waitForText(inbox, subject)
        Taps.tap(inbox, subject)
        // Waiting for the body confirms that the message, not just the list, is showing.
        Taps.waitForText(inbox, body)
        return inbox
    }

    /**
     * Depth-first over the view tree; Buttons and EditTexts are TextViews, so they are included
     * too.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
