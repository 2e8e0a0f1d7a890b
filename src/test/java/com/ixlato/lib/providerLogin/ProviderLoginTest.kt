/*
 * Clinician login: the provider_login link from the home screen shows the login form from the
 * stand-in's layout; the invite code and NPI typed are sent, and the signed-in screen closes.
 */
package com.ixlato.lib.providerLogin

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.content.ContentJobs.composeRoots
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Robolectric runs this on the JVM, and clearProgram runs both before and after the test, so it
 * starts from a cleared program and leaves one behind.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ProviderLoginTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun clinicianSignsInWithInviteCodeAndNpi() {
        // The closable server from Program.standIn records every request the app sends, so the
        // test can check the login post after the screen has closed; use closes it when the block
        // ends.
        Program.standIn("shell", "provider-login").use { server ->
            val home = Program.open<AppCompatActivity>(Program.startFromSplash())
            AppLinks.open(home.get(), "provider_login")
            // The link opens a new screen, and Program.nextScreen hands it over; use closes it
            // when the block ends.
            Program.open<AppCompatActivity>(Program.nextScreen()).use {
                val login = it.get()
                // Waiting for "Sign in" makes sure the form's semantics nodes exist before type
                // looks for its fields.
                ComposeLayout.waitForText(login, "Sign in")
                type(login, "Invite code", "ABC123")
                type(login, "NPI", "1234567890")
                Taps.tap(login, "Sign in")
                // waitFor waits on a lambda that gives null until it is done; takeIf turns false
                // into null, so this waits until the activity is finishing.
                ComposeLayout.waitFor { login.isFinishing.takeIf { f -> f } }
            }
            // single throws unless exactly one request went to /api/provider_login, so a repeated
            // or missing post fails here.
            val post = server.requests().single { r -> r.path == "/api/provider_login" }
            // The body is compared as an exact string, so key order and spacing count.
            assertEquals("""{"invite_code":"ABC123","npi":"1234567890"}""", post.body.readUtf8())
        }
    }

    /** Enters [value] into the text field showing [placeholder]. */
    private fun type(activity: AppCompatActivity, placeholder: String, value: String) {
        // With merging off, the placeholder's text sits on its own node, so this finds that node
        // and not a merged field.
        val shown = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == placeholder } }
        // Walks from the placeholder node up through its parents to the first node that has
        // SetText, that is the text field itself; firstNotNullOf throws if no node has it.
        generateSequence(shown) { it.parent }.firstNotNullOf { it.config.getOrNull(SemanticsActions.SetText) }
            .action!!.invoke(AnnotatedString(value))
        // Waits until some node's EditableText equals value, which shows the typed text has
        // reached the field.
        ComposeLayout.waitFor { nodes(activity).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.EditableText)?.text == value } }
    }

    /**
     * Collects the unmerged semantics nodes of every Compose root under the activity's decor view.
     */
    private fun nodes(activity: AppCompatActivity) =
        composeRoots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
}
