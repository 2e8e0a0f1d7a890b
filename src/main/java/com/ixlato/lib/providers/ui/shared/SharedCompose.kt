/*
 * Shows either a scrolling list of provider items or, when one is requested and available, an
 * empty state. Both paths start with a spacer the height of the search view. In the list path, a
 * header supplied by the caller comes before the rows. Each row hooks in pagination as it
 * composes, so loading more is driven by what is being displayed. A row's click actions reach the
 * caller paired with the row's item.
 */
package com.ixlato.lib.providers.ui.shared

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.hookInPagination

/**
 * When showEmptyState is true but emptyState is null, the list path is shown. The empty-state
 * column ignores lazyListState, so only the list path uses the caller's scroll state.
 */
@Composable
fun ProvidersListOrEmptyState(
    showEmptyState: Boolean,
    emptyState: CommonEmptyState?,
    onEmptyStateClearCallback: () -> Unit,
    items: List<CommonLazyItem>,
    itemClickListener: (CommonLazyItem, CommonAction) -> Unit,
    allowPagination: Boolean = true,
    onLoadMore: () -> Unit,
    lazyListState: LazyListState,
    searchViewHeight: Dp,
    headerItem: @Composable () -> Unit = {}
) {
    // Render the empty state only when it is requested and provided
    if (showEmptyState && emptyState != null) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            item {
                // Space the height of the search view above the empty state
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(searchViewHeight)
                        .animateContentSize()
                )
                emptyState.toComposeable(Modifier.fillMaxWidth(), onEmptyStateClearCallback)
            }
        }
    } else {
        Divider()
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState
        ) {
            item {
                // Space the height of the search view above the list
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(searchViewHeight)
                        .animateContentSize()
                )
            }
            // The header comes after the spacer, so it scrolls with the rows. The default header
            // draws nothing but still takes one item slot.
            item {
                headerItem()
            }
            // Every composed row passes its index, items.size and allowPagination to
            // hookInPagination, which decides whether to invoke onLoadMore.
            itemsIndexed(items) { index, item ->
                hookInPagination(
                    condition = allowPagination,
                    currentIndex = index,
                    dataSetSize = items.size,
                    onLoadMore = { onLoadMore() }
                )
                // The action callback is wrapped so the listener receives both the action and the
                // item that emitted it.
                item.createComposable(Modifier.fillMaxWidth()) { action ->
                    itemClickListener(item, action)
                }
                // With the divider drawn above the column, each row, including the last, has a
                // divider above and below.
                Divider()
            }
        }
    }
}
