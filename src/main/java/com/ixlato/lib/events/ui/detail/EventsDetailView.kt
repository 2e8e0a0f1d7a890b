/*
 * Renders the detail view model's current state as a full-width lazy list of its items, with a
 * divider after each, and sends item action clicks back to the view model.
 */
package com.ixlato.lib.events.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier

@Composable
fun EventsDetailView(viewModel: EventsDetailViewModel) {
    // Nothing is drawn until the first state arrives, because the initial value is null and the
    // function returns early.
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return

    LazyColumn(Modifier.fillMaxWidth()) {
        val items = state.items
        items(items.size) { i ->
            items[i].createComposable(Modifier.fillMaxWidth(), { action -> viewModel.onActionClicked(action) })
            Divider()
        }
    }
}
