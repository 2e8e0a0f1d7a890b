/*
 * Renders the events main screen from the view model's state stream, choosing between an
 * empty-search layout and a list with a quick-return search header. Both layouts bind the same
 * search field to the view model's search callbacks, and item actions go back to the view model
 * with their item.
 */
package com.ixlato.lib.events.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.compose.QuickReturnView

@Composable
fun EventsMainView(viewModel: EventsMainViewModel) {
    // The initial value is null, so nothing is drawn until the observable first emits, and each
    // later emission recomposes the screen.
    val state by viewModel.stateObservable.subscribeAsState(null)
    state?.let { theState ->
        if (theState.showEmptyState) {
            // In the empty layout the search field stays above a full-size list holding only the
            // empty-state content, so the user can still edit or clear the query.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .backgroundFromCommonColor(theState.style.backgroundColor)
            ) {
                // With a null search, no field is drawn; the IME action searches with the state's
                // query as captured in this composition, not the typed character.
                theState.search?.toCompose(
                    modifier = Modifier.fillMaxWidth(),
                    searchQuery = theState.query,
                    onUpdated = { viewModel.searchEvents(it) },
                    onActionClicked = { action ->
                        when (action) {
                            is CommonSearchField.Action.PerformImeAction -> viewModel.searchEventsFromImeAction(theState.query)
                            else -> {}
                        }
                    }
                )
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        // A null searchEmptyState leaves the single item blank; its action button
                        // clears all search queries.
                        theState.style.searchEmptyState?.toComposeable(
                            modifier = Modifier.fillMaxWidth(),
                            onClearClicked = { viewModel.clearAllSearchQueries() }
                        )
                    }
                }
            }
        } else {
            // The collapsing-view lambda receives the modifier that QuickReturnView supplies for the search
            // bar, and each item draws itself full width followed by a divider.
            QuickReturnView(
                modifier = Modifier
                    .fillMaxSize()
                    .backgroundFromCommonColor(theState.style.backgroundColor),
                collapsingView = { searchBarModifier ->
                    theState.search?.toCompose(
                        modifier = searchBarModifier,
                        searchQuery = theState.query,
                        onUpdated = { viewModel.searchEvents(it) },
                        onActionClicked = { action ->
                            when (action) {
                                is CommonSearchField.Action.PerformImeAction -> viewModel.searchEventsFromImeAction(theState.query)
                                else -> {}
                            }
                        }
                    )
                },
                scrollingItems = theState.items,
                scrollingItemContent = { _, item ->
                    item.createComposable(
                        Modifier.fillMaxWidth(),
                        { action -> viewModel.onItemClicked(item, action) },
                    )
                    Divider()
                }
            )
        }
    }
}
