/*
 * Renders the provider specialty screen from the state that ProvidersSpecialtyViewModel emits
 * through RxJava, and draws nothing until the first state arrives. Each state draws a column: a
 * thin progress bar while there are no items, a quick-return list whose collapsing header is the
 * search section, and an optional bottom section. Every user event, such as a search, a list
 * click, loading more items or a button press, goes back to a view model method, and the next
 * emitted state redraws the screen.
 */
package com.ixlato.lib.providers.ui.specialty

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.highlight.toComposable
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.compose.QuickReturnView
import com.ixlato.lib.providers.ui.shared.ProvidersListOrEmptyState

@Composable
fun ProvidersSpecialtyView(viewModel: ProvidersSpecialtyViewModel) {

    // With a null initial value, nothing is composed until the observable emits. Each later
    // emission triggers recomposition.
    val state by viewModel.stateObservable.subscribeAsState(initial = null)
    state?.let {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Loading indicator while no items are available yet
            if(it.items.isEmpty()) {
                // This box sits above the list in the column instead of overlaying it, so the list
                // moves down by the bar's 2dp while items is empty.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(2.dp))
                }
            }
            // weight(1f) gives the list all the height left over after the progress bar and bottom
            // section, which keeps the bottom section pinned. QuickReturnView supplies the list
            // state and content padding that the list needs for its header to hide and return.
            QuickReturnView(modifier = Modifier.weight(1f), collapsingView = {
                modifier: Modifier -> SearchSection(modifier, it, viewModel)
            }, scrollingView = { lazyListState, collapsingViewHeightDp ->
                ProvidersListOrEmptyState(
                    showEmptyState = it.showSearchEmptyState,
                    emptyState = it.style.screen?.searchEmptyState,
                    onEmptyStateClearCallback = viewModel::onEmptyStateClearSearchClicked,
                    items = it.items,
                    itemClickListener = viewModel::onItemClicked,
                    onLoadMore = viewModel::onLoadMore,
                    lazyListState = lazyListState,
                    searchViewHeight = collapsingViewHeightDp
                )
            })
            // The bottom section shows only when the state flag is set and the style defines a
            // bottom element.
            if (it.showBottomSection && it.style.bottom != null) {
                it.style.bottom.toComposable(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = viewModel::onBottomActionClicked
                )
            }
        }
    }
}

/**
 * Draws a white, full-width header: an optional search field and then an optional button at 60%
 * width.
 */
@Composable
private fun SearchSection(
    modifier: Modifier,
    state: ProvidersSpecialtyViewModel.State,
    viewModel: ProvidersSpecialtyViewModel
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // If style.search is null, there is no search field. Only IME actions are forwarded,
        // together with the current searchQueries. Every other field action is dropped.
        state.style.search?.toCompose(
            modifier = Modifier.fillMaxWidth(),
            searchQuery = state.searchQueries,
            onUpdated = { viewModel.onSearchQueryUpdated(it) },
            onActionClicked = { action ->
                when (action) {
                    is CommonSearchField.Action.PerformImeAction -> {
                        viewModel.onSearchQueryFromIme(
                            paramFromIme = action.param,
                            allParams = state.searchQueries
                        )
                    }
                    else -> Unit
                }
            }
        )
        // A click does nothing when params.headerButton is null.
        state.style.button?.toComposeIgnoreAction(
            modifier = Modifier.fillMaxWidth(0.6f),
            onClick = {
                state.params.headerButton?.let { headerButton ->
                    viewModel.onActionClicked(headerButton)
                }
            }
        )
    }
}
