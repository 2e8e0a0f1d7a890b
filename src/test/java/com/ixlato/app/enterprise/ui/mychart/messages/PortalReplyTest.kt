/*
 * The portal's reply job, signed in: the patient opens the care team's message, taps Reply,
 * writes an answer and taps Send; the server (the stand-in) takes the reply, the app says so and the
 * compose screen closes.
 */
package com.ixlato.app.enterprise.ui.mychart.messages

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.messages.ComposeActivity
import epic.mychart.android.library.messages.MessagesActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Checks a reply from start to end. The test signs in, opens the message inside the inbox, taps
 * Reply, waits for the compose screen with its "RE:" subject, writes the answer and sends it from
 * the menu. It then waits for the sent dialog, checks that a SendMessage request carried the
 * answer, and dismisses the dialog until the compose screen is finishing.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalReplyTest {

    @Test
    fun replyIsSentToTheSender() {
        // portal-reply supplies the answer to the reply's send request.
        Program.standIn("home", "portal", "portal/messages", "portal-reply").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Messages")
            val inbox = Program.open<MessagesActivity>(Program.nextScreen())
            Taps.waitForText(inbox.get(), "Your visit follow-up")
            Taps.tap(inbox.get(), "Your visit follow-up")
            // Reply appears only once the message is open inside the inbox.
            Taps.waitForText(inbox.get(), "Reply")
            Taps.tap(inbox.get(), "Reply")
            // Intents started earlier are skipped, and only the one that starts ComposeActivity is
            // taken.
            val compose = Program.open<ComposeActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComposeActivity::class.java.name }
            })
            // The subject is filled in from the original, with "RE: " in front.
            Taps.waitForText(compose.get(), "RE: Your visit follow-up")
            // Inserts at position 0, so any text already in the field follows the answer.
            compose.get().findViewById<EditText>(R.id.Compose_Message)!!.text.insert(0, "Thank you, I will.")
            shadowOf(compose.get()).clickMenuItem(R.id.ComposeMenu_Send)
            val sent = Program.waitFor {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)
                    ?.takeIf { it.text.toString() == "Your message has been sent." }
            }
            // Any matching request passes, because the sends are not told apart here.
            assertTrue(server.requests().any { it.path == "/rest/SendMessage" && "Thank you, I will." in it.body.readUtf8() })
            // android.R.id.button1 is the dialog's positive button.
            sent.rootView.findViewById<Button>(android.R.id.button1)!!.performClick()
            // takeIf returns null while the screen is not yet finishing, so waitFor keeps polling
            // until the screen closes.
            Program.waitFor { compose.get().isFinishing.takeIf { it } }
        }
    }
}
