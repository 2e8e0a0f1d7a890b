/*
 * The styled portal login: the mychart link opens the login with the stand-in's style (its fields,
 * buttons and links); Sign In sends the typed credentials to the portal server the style names.
 */
package com.ixlato.lib.mychart

import android.app.Activity
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle as CommonMyChartStyleDbg
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MyChartLoginTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun theStyledLoginSendsTheTypedCredentials() {
        Program.standIn("home", "mychart").use { server ->
            val style = javaClass.getResource("/standin/mychart/style.json")!!.readText()
            // Every INTERCONNECT in the style JSON becomes the server's root URL, so the portal
            // the style names is this same server and the login request shows up in its
            // requests().
            server.answer("GET", "/api/layout_settings/my_chart?initialScreen=false", 200, style.replace("INTERCONNECT", server.url("/")))
            val next = AppLinks.open("mychart")
            assertEquals("MyChartActivity", next.component?.className?.substringAfterLast('.'))
            Program.open<Activity>(next).use {
                Taps.waitForText(it.get(), "Sign In")
                // The message argument is everything the screen shows, so a failure reports what
                // appeared instead of the five expected texts.
                assertTrue(Program.texts(it.get()).toString(), listOf("Sign in to your health record", "Username", "Password", "Forgot?", "Visit form").all { t -> t in Program.texts(it.get()) })
                type(it.get(), "Username", "patient")
                type(it.get(), "Password", "secret")
                Taps.tap(it.get(), "Sign In")
                // The lambda gives null until a request with exactly this path has arrived, which
                // is what waitFor waits on.
                val login = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/_2019/Authentication/Login" } }
                val body = login.body.readUtf8()
                // The body is checked by substring, so field order and any other fields in the
                // login JSON do not affect the result.
                assertTrue(body, "\"Username\":\"patient\"" in body && "\"Password\":\"secret\"" in body)
            }
        }
    }

    /** Types into the text field labelled [label]. */
    private fun type(activity: Activity, label: String, text: String) {
        // Every Compose root under the decor view is searched with merged semantics, so a label's
        // text counts as part of its text field's node; first throws if no editable node carries
        // the label.
        val field = roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { n -> n.config.getOrNull(SemanticsActions.SetText) != null && label in texts(n) }
        // Calls the field's SetText action as typing would, replacing the field's content; the
        // action is nullable, hence the !!.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Program.waitFor { true }
    }

    /**
     * Gathers a node's Text values and then those of all its descendants, depth first; a node
     * without Text contributes nothing, so a label on a child node still matches.
     */
    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /**
     * The walk stops at a ViewRootForTest and returns it, descends into any other ViewGroup child
     * by child, and yields nothing for a plain view.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
