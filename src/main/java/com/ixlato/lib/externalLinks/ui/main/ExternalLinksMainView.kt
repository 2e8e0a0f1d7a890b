/*
 * Renders a view model's observed state as one scrolling column, with header entries first and
 * then body entries, each sending its clicks back to the view model along with the value the
 * entry's callback passes.
 */
package com.ixlato.lib.externalLinks.ui.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier

@Composable
fun ExternalLinksMainView(viewModel: ExternalLinksMainViewModel) {
    // Until the observable emits, the initial null makes the function return and draw nothing.
    val state = viewModel.stateObservable.subscribeAsState(initial = null).value ?: return

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        state.header.forEach { headerItem ->
            item {
                headerItem.createComposable(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The clicked entry itself is forwarded, so the view model knows which row
                    // produced the value.
                    viewModel.onHeaderItemClicked(headerItem, it)
                }
            }
        }
        state.items.forEach { item ->
            item {
                item.createComposable(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    viewModel.onItemClicked(item, it)
                }
                // The divider sits inside each body row's lazy item, so header rows never get one.
                if (state.showItemDividers) {
                    Divider()
                }
            }
        }
    }
}
