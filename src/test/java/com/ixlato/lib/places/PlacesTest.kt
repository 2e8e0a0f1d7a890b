/*
 * Maps, places and getting there: each job opened from the home screen through the app's router,
 * with its answers from the stand-in (standin/places).
 */
package com.ixlato.lib.places

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.FlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PlacesTest {

    /**
     * Starts the program to its home screen (standin/home), then opens [link] through the app's
     * router as a tap on a home item does; returns the screen it opens.
     */
    private fun <A : Activity> openLink(link: String): ActivityController<A> {
        assertEquals("HomescreenTabsActivity", Program.startFromSplash().component!!.shortClassName.substringAfterLast('.'))
        val action = CommonActionInternalAppLink.modal(link)
        val flow = GlobalContext.get().get<CommonActionHandler>().getFlowForAction(action, null).blockingGet()
        return Program.open((flow as FlowActivity).getLaunchIntent(Program.app))
    }

    /** The Compose nodes on the activity's screen, unmerged. */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        return roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /** Taps what shows [text] (the nearest clickable node holding it). */
    private fun tap(activity: Activity, text: String) {
        var node: SemanticsNode? = nodes(activity).first { it.text() == text }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        Program.waitFor { true }
    }

    /** Types [value] into the editable field whose label shows [label]. */
    private fun type(activity: Activity, label: String, value: String) {
        var node: SemanticsNode? = nodes(activity).first { it.text() == label }
        while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
        node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        Program.waitFor { true }
    }

    /** The texts of the dialog in front. */
    private fun dialogTexts(): List<String> = Program.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun valetRequestSendsTheScannedTicketAndPhone() {
        Program.standIn("home", "places").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.CAMERA)
            openLink<AppCompatActivity>("flash_valet").use {
                val screen = it.get()
                Program.waitFor { Program.texts(screen).takeIf { "Request your car" in it } }
                // The scanner box beside the ticket field: the one clickable node without text.
                nodes(screen).first { n -> SemanticsActions.OnClick in n.config && n.text().isEmpty() &&
                    n.children.all { c -> c.text().isEmpty() } }.config[SemanticsActions.OnClick].action!!.invoke()
                val scan = Program.waitFor { shadowOf(screen).nextStartedActivityForResult?.takeIf { r -> r.requestCode >= 0 } }
                shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "T-1234"))
                type(screen, "Phone number", "5550100")
                tap(screen, "Submit")
                val sent = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/api/flash_valet/request" } }
                assertEquals("""{"ticket_code":"T-1234","phone_number":"5550100"}""", sent.body.readUtf8())
                assertTrue("Your car is on its way" in dialogTexts())
                // OK on the answer closes the valet screen.
                ShadowDialog.getLatestDialog().let { d -> (d as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
                Program.waitFor { screen.isFinishing.takeIf { f -> f } }
            }
        }
    }
}
