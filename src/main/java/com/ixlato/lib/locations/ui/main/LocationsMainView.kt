/*
 * Draws the locations screen from the view model's state stream and recomposes whenever a new
 * state is emitted. Each state selects one of two layouts. One is a search field above a single
 * empty-search message whose action clears the queries. The other is a scrolling list whose header
 * holds the search field and whose rows are each checked for pagination. An optional bottom
 * section is placed under either layout. The view keeps no state of its own: every edit, search,
 * load-more, item click and bottom action is sent back to the view model.
 */
package com.ixlato.lib.locations.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.highlight.toComposable
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.compose.QuickReturnView
import com.ixlato.lib.milton.paging.hookInPagination

/**
 * Both layouts give their main area weight(1f), so any bottom section keeps its natural height and
 * the list or message fills the rest.
 */
@Composable
fun LocationsMainView(viewModel: LocationsMainViewModel) {
    // With a null initial value, nothing is drawn until the observable emits its first state.
    val state by viewModel.stateObservable.subscribeAsState(initial = null)
    state?.let { state ->
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // show either the normal content or the search empty state
            if (state.showSearchEmptyState && state.style.screen?.searchEmptyState != null) {
                // search field
                if (state.style.search != null) {
                    state.style.search.toCompose(
                        Modifier.fillMaxWidth(),
                        state.searchQuery,
                        { newValue -> viewModel.onSearchQueryUpdated(newValue) },
                        { action ->
                            if (action is CommonSearchField.Action.PerformImeAction) {
                                // The query comes from the state captured in this composition, so
                                // it is the latest query the view model emitted.
                                viewModel.onSearchFromImeAction(state.searchQuery)
                            }
                        }
                    )
                }

                // list
                LazyColumn(Modifier.weight(1f)) {
                    // The empty-state message is the list's only item. Putting it in a
                    // LazyColumn lets it scroll when it is taller than the space left.
                    item {
                        // Clearing the queries does not change the layout here. The list
                        // returns only when a later state arrives with showSearchEmptyState
                        // false.
                        state.style.screen.searchEmptyState.toComposeable(
                            modifier = Modifier.fillMaxWidth(),
                            onClearClicked = {
                                viewModel.clearAllSearchQueries()
                            }
                        )
                    }
                }
            } else {
                // quick-return style list
                QuickReturnView(
                    modifier = Modifier.weight(1f),
                    collapsingView = { modifier ->
                        // search field
                        if (state.style.search != null) {
                            // The header uses the modifier supplied by QuickReturnView instead of
                            // fillMaxWidth. The query and IME callbacks match those in the
                            // empty-state branch.
                            state.style.search.toCompose(
                                modifier,
                                state.searchQuery,
                                { newValue -> viewModel.onSearchQueryUpdated(newValue) },
                                { action ->
                                    if (action is CommonSearchField.Action.PerformImeAction) {
                                        // This reads the query from the captured state, not from
                                        // the header's own text.
                                        viewModel.onSearchFromImeAction(state.searchQuery)
                                    }
                                }
                            )
                        }
                    },
                    scrollingItems = state.items,
                    scrollingItemContent = { index, item ->
                        // check for pagination needs
                        hookInPagination(
                            condition = state.listHasPagination,
                            currentIndex = index,
                            dataSetSize = state.items.size,
                            onLoadMore = { viewModel.onLoadMoreLocations() }
                        )
                        // compose the item
                        item.createComposable(
                            modifier = Modifier.fillMaxWidth(),
                            onAction = { action -> viewModel.onItemClicked(item, action) }
                        )
                        // Divider
                        Divider()
                    }
                )
            }

            // maybe bottom
            if (state.showBottomSection && state.style.bottom != null) {
                // The bottom section shows only when the flag is set and a bottom style exists. It
                // is laid out after the weighted area, so it stays at the foot of the Column.
                state.style.bottom.toComposable(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { button, action -> viewModel.onBottomActionClicked(button, action) }
                )
            }
        }
    }
}
