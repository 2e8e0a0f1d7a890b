/*
 * Taps on what the screen shows: the Compose node (merged, as a user sees it) whose texts include
 * the given text and that can be clicked.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

object Taps {

    fun tap(activity: Activity, text: String) {
        val node = composeRoots(activity.window.decorView)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { n ->
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                    n.config.getOrNull(SemanticsActions.OnClick) != null
            }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Waits until the activity shows [text]. */
    fun waitForText(activity: Activity, text: String): String =
        Program.waitFor { text.takeIf { it in Program.texts(activity) } }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
