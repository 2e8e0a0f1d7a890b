/*
 * The portal's message links, signed in: a message detail link opens the message it names, the
 * ask-a-question link opens the inbox asking which kind of question to write, and the medical
 * advice and customer service links open the compose screen of their kind.
 */
package com.ixlato.app.enterprise.ui.mychart.messages

import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.messages.ComposeActivity
import epic.mychart.android.library.messages.MessagesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Checks where each message link leads, by passing an epichttp URL to DeepLinkManager.executeUrl
 * from the signed-in home activity. The test then opens the next screen as the expected activity
 * and waits for text drawn from the answer sets. The answer sets differ by test: portal/messages
 * for the inbox links, portal-compose for medical questions and portal-msglinks for customer
 * service.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMessageLinksTest {

    /**
     * Runs after each test, unlike the other message tests, which clear before it.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun messageDetailLinkOpensTheMessage() {
        Program.standIn("home", "portal", "portal/messages").use { server ->
            Program.startFromSplash()
            // The emid parameter names the message (m1) that should open.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://messagedetail?emid=m1")
            val message = Program.open<MessagesActivity>(Program.nextScreen())
            Taps.waitForText(message.get(), "Please drink more water and rest for two days.")
            // The subject shows next to the body, which proves that the message opened and not
            // just the inbox.
            assertTrue("Your visit follow-up" in Program.texts(message.get()))
        }
    }

    @Test
    fun askQuestionLinkAsksTheKindOfQuestion() {
        Program.standIn("home", "portal", "portal/messages", "portal-compose").use { server ->
            Program.startFromSplash()
            // askquestion opens the inbox, which then shows the dialog that asks for the kind of
            // question.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://askquestion")
            Program.open<MessagesActivity>(Program.nextScreen())
            val types = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.listView.adapter
            // Checks both choices and their order, as the adapter lists them.
            assertEquals(listOf("Medical question", "Customer service question"), (0 until types.count).map { types.getItem(it) })
        }
    }

    @Test
    fun medicalAdviceLinkOpensTheMedicalQuestion() {
        // No portal/messages here, because medadvice goes straight to the compose screen.
        Program.standIn("home", "portal", "portal-compose").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://medadvice")
            val compose = Program.open<ComposeActivity>(Program.nextScreen())
            Taps.waitForText(compose.get(), "Dr. Lee")
            // The title tells a medical question apart from the customer service kind.
            assertTrue("Ask a medical question" in Program.texts(compose.get()))
        }
    }

    @Test
    fun customerServiceLinkOpensTheCustomerServiceQuestion() {
        // portal-msglinks takes the place of portal-compose and supplies the customer service
        // answers.
        Program.standIn("home", "portal", "portal-msglinks").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://legacycustsvc")
            val compose = Program.open<ComposeActivity>(Program.nextScreen())
            // Waiting for the subject shows that the compose screen has loaded its customer
            // service fields.
            Taps.waitForText(compose.get(), "Billing question")
            assertTrue("Customer service" in Program.texts(compose.get()))
        }
    }
}
