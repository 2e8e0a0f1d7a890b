/*
 * Draws the topic screen from the view model's state stream. Nothing is shown until a first state
 * arrives. Each state's common adapter items are then laid out in a full-size, top-aligned column,
 * and item actions are passed back to viewModel.handleAction.
 */
package com.ixlato.lib.library.coffey.ui.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.compose.toCompose

@Composable
internal fun LibraryTopicView(viewModel: LibraryTopicViewModel) {
    // The initial null keeps the screen empty until the first emission, and every later emission
    // recomposes the view.
    val state = viewModel.stateObservable.subscribeAsState(initial = null).value
    state?.let {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            state.commonAdapterItems.toCompose(
                modifier = Modifier,
                onClick = { listItem, commonAction ->
                    viewModel.handleAction(listItem, commonAction)
                }
            )
        }
    }
}
