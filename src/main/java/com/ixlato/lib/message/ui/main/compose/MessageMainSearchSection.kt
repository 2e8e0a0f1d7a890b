/*
 * Renders the screen's search field when the style defines one. It shows the current query and
 * passes user edits and the keyboard's action to the view model.
 */
package com.ixlato.lib.message.ui.main.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.message.ui.main.MessageMainViewModel
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose

@Composable
fun MessageMainSearchSection(
    state: MessageMainViewModel.State,
    viewModel: MessageMainViewModel
) {
    state.style?.search?.toCompose(
        modifier = Modifier.fillMaxWidth(),
        searchQuery = state.searchQuery,
        onUpdated = {
            viewModel.onSearchQueryUpdated(it)
        },
        onActionClicked = {
            if (it is CommonSearchField.Action.PerformImeAction) {
                // Only the IME action is forwarded; other search field actions are ignored here.
                viewModel.onSearchQueryUpdatedFromIme()
            }
        }
    )
}
