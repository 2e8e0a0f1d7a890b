/*
 * Waits as Program.waitFor does, laying out on the way the Compose content that asked for it.
 * Under Robolectric no window draws, and a Compose view whose new content can't change its own
 * size only invalidates itself (it measures and lays out when drawn), so a list filled after the
 * first draw stays blank. Compose's own test rule lays out its roots on each frame the same way.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes

object ComposeLayout {

    /** Program.waitFor, with pending Compose layouts done before each look. */
    fun <T> waitFor(value: () -> T?): T = Program.waitFor { layOut(); value() }

    /** Waits until the activity shows [text]. */
    fun waitForText(activity: Activity, text: String): String =
        waitFor { text.takeIf { it in Program.texts(activity) } }

    /** Measures and lays out every Compose view in the open windows that waits for it (a draw would). */
    @OptIn(ExperimentalComposeUiApi::class)
    fun layOut() = WindowManagerGlobal.getInstance().windowViews.flatMap(::roots)
        .filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }

    /** The semantics nodes of the Compose views under [view] (merged as a screen reader reads them if [merged]). */
    fun nodes(view: View, merged: Boolean = false): List<SemanticsNode> =
        roots(view).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
