/*
 * The inbox screen: the style's search field above the paged message list, on the screen's
 * background colour. Drawn once the view model has emitted a state.
 */
package com.ixlato.lib.message.ui.main.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.message.ui.main.MessageMainViewModel

@Composable
fun MessagesMainView(viewModel: MessageMainViewModel) {
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(state.style?.screen?.backgroundColor?.getColorCompose() ?: Color.Transparent)
    ) {
        MessageMainSearchSection(state = state, viewModel = viewModel)
        MessageListView(
            state = state,
            onItemClick = viewModel::onItemClicked,
            loadingCallback = viewModel::onMessageListLoading,
            onClickClearFromEmptyState = viewModel::onClickClearFromEmptyState
        )
    }
}
