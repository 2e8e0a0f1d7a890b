/*
 * Renders a location category screen from the view model's observable state and draws nothing
 * until a first state arrives. Each state picks either a search empty-state layout or a
 * quick-return list, and may add a bottom section. Every user action goes back to the view model,
 * whose next emitted state recomposes the screen.
 */
package com.ixlato.lib.locations.ui.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.highlight.toComposable
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.compose.QuickReturnView
import com.ixlato.lib.milton.paging.hookInPagination

@Composable
fun LocationsCategoryView(viewModel: LocationsCategoryViewModel) {
  // The initial value is null, so the let below skips all drawing until the observable emits.
  val state = viewModel.stateObservable.subscribeAsState(null)
  state.value?.let { renderData ->
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

      // The empty-state layout needs both the flag and a configured searchEmptyState; if either is
      // missing, the normal list is shown.
      if (renderData.showSearchEmptyState && renderData.style.screen?.searchEmptyState != null) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
          renderData.style.search?.toCompose(
                  Modifier.fillMaxWidth(),
                  renderData.searchQuery,
                  { query -> viewModel.onSearchQueryUpdated(query) }) {
                // The IME action resubmits the query already held in the render data, not any new
                // text.
                if (it is CommonSearchField.Action.PerformImeAction) {
                  viewModel.onSearchQueryUpdated(renderData.searchQuery)
                }
              }

          // The weight fills the height left under the search field while leaving space for the
          // bottom section.
          LazyColumn(modifier = Modifier.weight(1f, true)) {
            item {
              renderData.style.screen.searchEmptyState.toComposeable(
                  Modifier.fillMaxWidth(), { viewModel.clearAllSearchQueries() })
            }
          }
        }
      } else {

        // Weighted so the list takes the leftover height and the bottom section stays visible.
        QuickReturnView(
            modifier = Modifier.weight(1f),
            collapsingView = {
              renderData.style.search?.toCompose(
                      it, renderData.searchQuery, { query -> viewModel.onSearchQueryUpdated(query) }) {
                    if (it is CommonSearchField.Action.PerformImeAction) {
                      viewModel.onSearchQueryUpdated(renderData.searchQuery)
                    }
                  }
            },
            scrollingItems = renderData.items,
            scrollingItemContent = { index, item ->
              // Load more locations as the user scrolls through the list
              hookInPagination(currentIndex = index, dataSetSize = renderData.items.size) {
                // Runs when hookInPagination decides this index is near the end of the loaded
                // items.
                viewModel.onLoadMoreLocations()
              }

              item.createComposable(Modifier.fillMaxWidth()) {
                viewModel.onItemClicked(item, it)
              }

              Divider()
            }
        )
      }

      // This check applies in both branches, and nothing is drawn when style.bottom is null.
      if (renderData.showBottomSection) {
        renderData.style.bottom?.toComposable(Modifier.fillMaxWidth(),{ button, input ->
          viewModel.onBottomActionClicked(
              button,
              input
          )
        })
      }
    }
  }
}
