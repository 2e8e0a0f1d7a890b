/*
 * Lets Compose lazy lists and grids load more data while scrolling: each composed item checks its
 * index against the list size through hookInPagination and asks for the next page near the end,
 * with the default threshold of ten and a condition that is always true.
 */
package com.ixlato.lib.milton.paging

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * Calls [onLoadMore] when [condition] holds and [currentIndex] is within [threshold]
 * items of the end of a data set of [dataSetSize] items.
 */
fun hookInPagination(
    condition: Boolean = true,
    currentIndex: Int,
    dataSetSize: Int,
    threshold: Int = 10,
    onLoadMore: () -> Unit,
) {
    // With 50 items and threshold 10, index 40 triggers (40+10>=50) but 39 does not, so indices 40
    // to 49 may each call onLoadMore.
    if (condition && currentIndex + threshold >= dataSetSize) onLoadMore()
}

@Composable
fun <T> PaginatedLazyColumn(
    modifier: Modifier = Modifier,
    items: List<T>,
    header: (LazyListScope.() -> Unit)? = null,
    footer: (LazyListScope.() -> Unit)? = null,
    onLoadNextPage: () -> Unit,
    itemContent: @Composable LazyItemScope.(index: Int, item: T) -> Unit,
) {
    LazyColumn(modifier = modifier) {
        header?.invoke(this)
        // An empty list composes no items, so the next page is never requested from here.
        itemsIndexed(items) { index, item ->
            itemContent(index, item)
            // The check runs during item composition, so it can repeat on recomposition and the
            // callback must tolerate duplicate calls.
            hookInPagination(
                currentIndex = index,
                dataSetSize = items.size,
                onLoadMore = onLoadNextPage,
            )
        }
        // The footer follows the items, so it is reached after the last loaded item.
        footer?.invoke(this)
    }
}

@Composable
fun <T> PaginatedLazyVerticalGrid(
    items: List<T>,
    onLoadNextPage: () -> Unit,
    itemContent: @Composable (index: Int, item: T) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(CommonSize.large),
    ) {
        // Indexes items directly, so items must not shrink while the grid is composing.
        items(items.size) { index ->
            itemContent(index, items[index])
            hookInPagination(
                currentIndex = index,
                dataSetSize = items.size,
                onLoadMore = onLoadNextPage,
            )
        }
    }
}
