/*
 * Where the portal login leads: a portal feature link ("epic/trackmyhealth") tapped while signed
 * out opens the styled portal login, carrying the link as its post-login action; once the patient
 * signs in there, the feature's portal screen opens and the login screen closes.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PostLoginRoutingTest {

    @Test
    fun signingInFromAFeatureLinkOpensTheFeature() {
        Program.standIn("home", "portal").use { server ->
            // The styled login's layout names the portal server (standin/mychart/style.json).
            val style = javaClass.getResource("/standin/mychart/style.json")!!.readText()
            server.answer("GET", "/api/layout_settings/my_chart?initialScreen=false", 200, style.replace("INTERCONNECT", server.url("/rest")))
            Program.startFromSplash()
            val login = AppLinks.open("epic/trackmyhealth")
            // Opened while signed out, the feature link must resolve to the portal login screen,
            // not to the feature itself.
            assertEquals(MyChartActivity::class.java.name, login.component?.className)
            Program.open<Activity>(login).use {
                Taps.waitForText(it.get(), "Sign In")
                type(it.get(), "Username", Portal.USERNAME)
                type(it.get(), "Password", Portal.PASSWORD)
                Taps.tap(it.get(), "Sign In")
                // Robolectric's nextStartedActivity removes each intent it returns, so intents for
                // other screens are dropped, and takeIf yields null until the feature's screen is
                // started.
                Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { i -> i.component?.className == TrackMyHealthActivity::class.java.name } }
                // takeIf maps false to null, so the wait gets no value until the login screen is
                // finishing.
                assertTrue(Program.waitFor { it.get().isFinishing.takeIf { f -> f } })
            }
        }
    }

    /** Types into the text field labelled [label]. */
    private fun type(activity: Activity, label: String, text: String) {
        // Searches the merged semantics of every Compose root in the window for a node that
        // accepts text and whose own or descendant texts include the label; first throws if
        // nothing matches.
        val field = roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { n -> n.config.getOrNull(SemanticsActions.SetText) != null && label in texts(n) }
        // The text is set through the field's SetText semantics action, not through key events.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Program.waitFor { true }
    }

    /**
     * Gathers the node's own texts first, then its children's, depth first; a node without a Text
     * property adds nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /**
     * Stops descending at each Compose root it finds, so roots nested inside another root are not
     * listed.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
