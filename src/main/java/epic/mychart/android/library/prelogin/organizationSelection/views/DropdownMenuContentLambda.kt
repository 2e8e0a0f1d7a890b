package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DropdownMenuContentLambda(private val onDismiss: () -> Unit, private val expanded: MutableState<Boolean>)
    : @Composable (ColumnScope) -> Unit {
    /**
     * Closes the menu before invoking the callback, so the menu is already collapsed when the
     * callback runs.
     */
    private fun dismissMenu(onDismiss: () -> Unit, expanded: MutableState<Boolean>) {
        expanded.value = false
        onDismiss()
    }

    @Composable
    private fun composeMenuItems(scope: ColumnScope) {
        // Single item only; the scope parameter is unused.
        DropdownMenuItem(
            onClick = { dismissMenu(onDismiss, expanded) },
            content = OrgSelectionHeaderLambdas.instance.PreferencesItemLambda()
        )
    }

    @Composable
    override fun invoke(p1: ColumnScope) {
        composeMenuItems(p1)
    }
}
