/*
 * The portal message center job, signed in: Messages tapped on the portal home opens the inbox
 * with the stand-in's one message; tapping it opens the message with its body.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.messages.MessagesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs on Robolectric's simulated Android with lazy application loading; its one test walks from
 * the portal home to a single message's body.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMessagesTest {

    @Test
    fun messagesOpensTheInboxAndTheTappedMessage() {
        // The server is given the named setups to serve, and use closes it when the block ends,
        // even after a failed assertion.
        Program.standIn("home", "portal", "portal/messages").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.waitForText(home.get(), "Messages")
            Taps.tap(home.get(), "Messages")
            // Tapping Messages only starts a new screen; its target class is checked before the
            // test opens it, so a wrong target fails here rather than in a later wait.
            val next = Program.nextScreen()
            assertEquals(MessagesActivity::class.java.name, next.component?.className)
            val inbox = Program.open<MessagesActivity>(next)
            Taps.waitForText(inbox.get(), "Dr. Lee")
            // The row is found by its subject, and the body is then awaited on the same inbox
            // activity.
            Taps.tap(inbox.get(), "Your visit follow-up")
            Taps.waitForText(inbox.get(), "Please drink more water and rest for two days.")
            // Ties the shown body to a detail request for message m1.
            assertTrue(server.requests().any { it.path == "/rest/messageDetail/m1" })
        }
    }
}
