/*
 * Helpers for the content and care job tests (health library, meal plans, meditations, messages,
 * patient simplifier, find a doctor, specialties, referral, clinician login, video visits): start
 * the program to the home screen, open an app link through the app's router, wait for a text
 * and tap it.
 */
package com.ixlato.lib.content

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.mvvm.FlowActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

object ContentJobs {

    /** Starts the program to the home screen, then opens [link] as a modal app link through the router. */
    fun openLink(link: String): ActivityController<FragmentActivity> {
        Program.startFromSplash()
        val flow = koin.get<CommonActionHandler>().getFlowForAction(CommonActionInternalAppLink.modal(link), null).blockingGet()
        return Program.open((flow as FlowActivity).getLaunchIntent(Program.app))
    }

    /**
     * Waits until the screen shows [text], and returns what it shows. Frames come as the clock
     * moves (a paused choreographer), so a spinning loading indicator can't keep the looper busy.
     */
    fun shows(activity: Activity, text: String): List<String> = try {
        until { Program.texts(activity).takeIf { shown -> shown.any { text in it } } }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown; shows ${Program.texts(activity)}")
    }

    /**
     * Runs the main looper, the clock moving, until [value] gives non-null, for up to thirty seconds;
     * Compose content waiting for a draw is laid out before each look.
     */
    fun <T> until(value: () -> T?): T {
        ShadowChoreographer.setPaused(true)
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ComposeLayout.layOut()
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("Timed out")
    }

    fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the Compose element showing [text] (its nearest clickable node). */
    fun tap(activity: Activity, text: String) {
        shows(activity, text)
        val node = composeRoots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } }
        generateSequence<SemanticsNode>(node) { it.parent }
            .firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()
    }
}
