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
import android.widget.TextView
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
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import kotlin.coroutines.ContinuationInterceptor
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import epic.mychart.android.library.customobjects.MyChartManager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class GozioProbe {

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

    /**
     * Clears what the last test's program left behind in this JVM (Koin, the trackers the app
     * adds at each start, Compose's dispatch that Robolectric dropped with the last test's looper).
     */
    @After
    fun clearProgram() {
        stopKoin()
        (field(DhTrackerSingleton::class.java, "trackers").get(DhTrackerSingleton) as MutableList<*>).clear()
        // The portal SDK refuses a second initialisation and a second registration.
        field(MyChartManager::class.java, "sMyChartManager").set(null, null)
        (field(ComponentAPIProvider::class.java, "registry").get(ComponentAPIProvider.getInstance()) as MutableMap<*, *>).clear()
        val type = AndroidUiDispatcher::class.java
        listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread)
            .mapNotNull { it[ContinuationInterceptor] as? AndroidUiDispatcher }.distinct()
            .forEach { dispatcher ->
                field(type, "scheduledTrampolineDispatch").setBoolean(dispatcher, false)
                field(type, "scheduledFrameDispatch").setBoolean(dispatcher, false)
            }
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /** Waits until the screen shows [text]; fails with what it shows instead. */
    private fun waitToSee(activity: Activity, text: String) {
        runCatching { Program.waitFor { Program.texts(activity).takeIf { text in it.joinToString("\n") } } }
            .onFailure { throw AssertionError("\"$text\" not shown; shows ${Program.texts(activity)}") }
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

    /** Taps the view showing [text] in the dialog in front. */
    private fun tapInDialog(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.let(::find) }.performClick()
        Program.waitFor { true }
    }

    /** The texts of the dialog in front. */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.window?.decorView?.let(Program::texts).orEmpty()

    @Test
    fun gozioMap() {
        Program.standIn("home", "places").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            val flow = GlobalContext.get().get<CommonActionHandler>().getFlowForAction(CommonActionInternalAppLink.modal("gozio_wayfinding"), null).blockingGet()
            println("GOZIO flow $flow")
            val c = Robolectric.buildActivity(Class.forName((flow as FlowActivity).getLaunchIntent(Program.app).component!!.className) as Class<Activity>, flow.getLaunchIntent(Program.app))
            c.create(); println("GOZIO created"); c.start(); println("GOZIO started"); c.resume(); println("GOZIO resumed")
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            println("GOZIO shows: ${Program.texts(c.get())}")
            server.requests().forEach { r -> println("GOZIO REQ ${r.method} ${r.path}") }
        }
    }
}
