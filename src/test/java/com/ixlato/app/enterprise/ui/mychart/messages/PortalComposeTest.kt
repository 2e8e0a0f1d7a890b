/*
 * The portal's new message job, signed in: the patient taps New Message in the inbox, chooses a
 * medical question, writes a subject and a question to the care team's one recipient and taps
 * Send; the server (the stand-in) takes the message, the app says so and the compose screen closes.
 */
package com.ixlato.app.enterprise.ui.mychart.messages

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalComposeTest {

    @Test
    fun newMessageIsSentToTheCareTeam() {
        Program.standIn("home", "portal", "portal/messages", "portal-compose").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Messages")
            val inbox = Program.open<MessagesActivity>(Program.nextScreen())
            Taps.waitForText(inbox.get(), "New Message")
            Taps.tap(inbox.get(), "New Message")
            // Medical and customer service questions may both be written: the type is asked first.
            val picker = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            val types = picker.listView.adapter
            picker.listView.performItemClick(null, (0 until types.count).first { types.getItem(it) == "Medical question" }, 0)
            val compose = Program.open<ComposeActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComposeActivity::class.java.name }
            })
            Taps.waitForText(compose.get(), "Dr. Lee")
            compose.get().findViewById<EditText>(R.id.Compose_SubjectNone)!!.setText("Medication question")
            compose.get().findViewById<EditText>(R.id.Compose_Message)!!.setText("May I take it with food?")
            shadowOf(compose.get()).clickMenuItem(R.id.ComposeMenu_Send)
            val sent = Program.waitFor {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)
                    ?.takeIf { it.text.toString() == "Your message has been sent." }
            }
            val body = server.requests().first { it.path == "/rest/SendMessage" }.body.readUtf8()
            assertTrue(body, "May I take it with food?" in body && "p1" in body)
            sent.rootView.findViewById<Button>(android.R.id.button1)!!.performClick()
            Program.waitFor { compose.get().isFinishing.takeIf { it } }
        }
    }
}
