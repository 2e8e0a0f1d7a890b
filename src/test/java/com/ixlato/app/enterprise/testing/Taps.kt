/*
 * Taps on what the screen shows: the nearest clickable Compose node at or above the node showing
 * the given text (the whole tree is searched, as semantics a parent clears still show), else the
 * nearest clickable view at or above a text view showing it (e.g. a toolbar menu item); or, in
 * a window of its own such as a dialog's, the nearest clickable Compose node at or above it.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

object Taps {

    fun tap(activity: Activity, text: String) {
        val shown = composeRoots(activity.window.decorView)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { shows(it, text) }
        if (shown == null) {
            val view = textViews(activity.window.decorView).first { it.text?.toString() == text }
            generateSequence<View>(view) { it.parent as? View }.first { it.isClickable }.performClick()
            return
        }
        click(shown)
    }

    /** Taps the Compose node showing [text] under [root], the view of a window such as a dialog's. */
    fun tapIn(root: View, text: String) = click(ComposeLayout.nodes(root).first { shows(it, text) })

    private fun shows(node: SemanticsNode, text: String) =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }

    private fun click(node: SemanticsNode) {
        val clickable = generateSequence(node) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        clickable.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Waits until the activity shows [text]. */
    fun waitForText(activity: Activity, text: String): String =
        Program.waitFor { text.takeIf { it in Program.texts(activity) } }

    private fun textViews(view: View): List<TextView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
