/*
 * Renders the blog main screen by collecting the view model's state stream into Compose and, once
 * a state exists, picking a layout from its display type: a list with an optional filter-count
 * header, an empty state, or a filtered-empty state. User actions go back through view model
 * method references. Scrolling can request the next page, item taps are forwarded, and empty-state
 * actions call clearFilters.
 */
package com.ixlato.lib.blog.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.compose.toCompose
import com.ixlato.lib.milton.paging.hookInPagination

@Composable
fun BlogMainView(viewModel: BlogMainViewModel) {
    // Starting from null means the first frame has no state until the observable emits.
    val state by viewModel.stateObservable.subscribeAsState(null)

    // Nothing is drawn while the state is still null.
    state?.let {
        ListView(
            style = it.style,
            areFiltersEnabled = it.areFiltersEnabled,
            filterCount = it.filterCount,
            items = it.items,
            displayType = it.displayType,
            loadNextPage = viewModel::loadNextPage,
            onItemClick = viewModel::onClickBlogItem,
            onClearClick = viewModel::clearFilters
        )
    }
}

@Composable
private fun ListView(
    style: BlogStyle,
    areFiltersEnabled: Boolean,
    filterCount: Int,
    items: List<CommonLazyItem>,
    displayType: BlogMainDisplayState,
    loadNextPage: () -> Unit,
    onItemClick: (CommonLazyItem) -> Unit,
    onClearClick: () -> Unit
) {
    val modifier = Modifier
        .fillMaxSize()

    when (displayType) {
        BlogMainDisplayState.Data -> {
            Column(modifier) {
                if (areFiltersEnabled) {
                    // The header appears only when the style defines a filterCount label; for
                    // example, the value "Filters" with a count of 2 becomes "Filters (2)".
                    style.screen?.filterCount?.let {
                        val label =
                            it.copy(value = it.value + " (" + filterCount.toString() + ")")
                        label.toCompose(Modifier.padding(CommonSize.large))
                    }
                    // The divider is drawn whenever filters are enabled, even if the style has no
                    // label.
                    Divider()
                }

                items.toCompose(
                    modifier = Modifier.fillMaxWidth(),
                    additionalItemAction = { index, _ ->
                        hookInPagination(currentIndex = index, dataSetSize = items.size, onLoadMore = loadNextPage)
                    },
                    onClick = { commonLazyItem, _ ->
                        onItemClick(commonLazyItem)
                    }
                )
            }
        }

        BlogMainDisplayState.Empty -> {
            Box(modifier = modifier) {
                // Both empty variants centre their style's content and wire its action to
                // onClearClick; without that style the box stays blank.
                style.screen?.emptyState?.toComposeable(Modifier.align(Alignment.Center), onClearClick)
            }
        }

        BlogMainDisplayState.FilteredEmpty -> {
            Box(modifier = modifier) {
                style.screen?.searchEmptyState?.toComposeable(Modifier.align(Alignment.Center), onClearClick)
            }
        }

        else -> {

        }
    }
}
