/*
 * An item that can be parceled and draws itself, sending user actions back through onAction.
 * Renders lists of CommonLazyItem as vertically scrolling LazyColumns, either from a plain list or
 * from Paging's LazyPagingItems. For a plain list, each item draws itself through
 * createComposable, then gets a divider (its own if it is a CommonListItem, otherwise the caller's
 * lambda), then triggers additionalItemAction. For paged data, the public toCompose first reports
 * loading through loadingCallback from the prepend, append and refresh states. It draws content
 * only once refresh is NotLoading. toComposeInternal then overlays a bottom progress bar and adds
 * a footer item for a failed or running append.
 */
package com.ixlato.lib.milton.compose

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.items
import com.ixlato.lib.milton.common.R
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.list.toDivider
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

interface CommonLazyItem : Parcelable {

    @Composable
    fun createComposable(modifier: Modifier, onAction: (CommonAction) -> Unit)
}

/**
 * Draws nothing, so items that are not CommonListItem get no divider unless the caller passes
 * their own lambda.
 */
val defaultCommonListItemDividerLambda: @Composable (Int, CommonLazyItem, List<CommonLazyItem>) -> Unit =
    { _, _, _ -> }

/**
 * Turns this list of items into a vertical scrolling list.
 * The order of items is preserved.
 *
 * @param modifier Modifier applied to the LazyColumn
 * @param shouldShowDividerForItem Composable lambda rendering the divider after an item
 * @param additionalItemAction Lambda that is invoked after an item is rendered
 * @param onClick Action lambda which is invoked with the item and its action when an item is clicked.
 */
@Composable
fun List<CommonLazyItem>.toCompose(
  modifier: Modifier,
  shouldShowDividerForItem: @Composable (Int, CommonLazyItem, List<CommonLazyItem>) -> Unit = defaultCommonListItemDividerLambda,
  additionalItemAction: (Int, CommonLazyItem) -> Unit = { _, _ -> },
  onClick: (CommonLazyItem, CommonAction) -> Unit,
) {
  LazyColumn(
    modifier,
  ) {
    // Items get their own full-width modifier; the caller's modifier applies only to the
    // LazyColumn.
    itemsCommonLazy(
      items = this@toCompose,
      itemDividerContent = shouldShowDividerForItem,
      itemModifier = Modifier.fillMaxWidth(),
      additionalItemAction = additionalItemAction,
      onClick = onClick
    )
  }
}

/**
 * Adds a list of [CommonLazyItem]s to this LazyListScope.
 * Items that are [CommonListItem]s show their own divider instead of [itemDividerContent].
 *
 * @param items the data list for the items
 * @param itemDividerContent [Composable] lambda to render a divider between the items.
 * @param itemModifier [Modifier]
 * @param additionalItemAction Lambda that is invoked after each item is rendered
 * @param onClick Action lambda which is invoked when an item is clicked.
 */
inline fun LazyListScope.itemsCommonLazy(
  items: List<CommonLazyItem>,
  noinline itemDividerContent: @Composable (Int, CommonLazyItem, List<CommonLazyItem>) -> Unit = defaultCommonListItemDividerLambda,
  itemModifier: Modifier = Modifier.fillMaxWidth(),
  noinline additionalItemAction: (Int, CommonLazyItem) -> Unit = { _, _ -> },
  noinline onClick: (CommonLazyItem, CommonAction) -> Unit
) {
  // The whole list goes to the divider lambda along with the index, so a custom lambda can, for
  // example, skip the divider when index equals items.lastIndex.
  itemsIndexed(items) { index, currentItem ->
    currentItem.createComposable(itemModifier, onAction = { onClick(currentItem, it) })
    // A CommonListItem always uses its own divider, so itemDividerContent is never called for it.
    if (currentItem is CommonListItem) {
      currentItem.toDivider()
    } else {
      itemDividerContent(index, currentItem, items)
    }
    // Called from inside the item's composable content, so it runs each time that item is
    // composed, not just once per item.
    additionalItemAction(index, currentItem)
  }
}

/**
 * Footer item shown while an append page is loading.
 */
private fun LazyListScope.defaultAppendLoadingItem() {
  item {
    CircularProgressIndicator()
  }
}

/**
 * Footer item with a solid retry button; the only caller wires onClick to LazyPagingItems.retry().
 */
private fun LazyListScope.defaultAppendErrorItem(onClick: () -> Unit) {
  item {
    Row(
      modifier = Modifier
        .padding(CommonSize.xLarge)
        .fillMaxWidth(),
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.Top
    ) {
      CommonButton(
        text = CommonText(stringResource(R.string.common_message_default_retry_button)),
        _type = "solid",
      ).toComposeIgnoreAction(onClick = { onClick() })
    }
  }
}

// Thin progress bar pinned to the bottom of the given box.
@Composable
fun DefaultBottomLoadingOnAppend(boxScope: BoxScope) {
  // A 2.dp bar aligned to the bottom centre; align exists only in BoxScope, hence the
  // with(boxScope) block.
  LinearProgressIndicator(
    modifier = with(boxScope) {
      Modifier
        .fillMaxWidth()
        .height(2.dp)
        .align(Alignment.BottomCenter)
    }
  )
}

/**
 * Turns these paged items into a vertical scrolling list.
 * The order of items is preserved as specified.
 *
 * @param modifier Modifier applied to the LazyColumn
 * @param emptyState Composable that gets invoked when pagination has ended without any items
 * @param onItemClick Action lambda which is invoked when an item is clicked.
 * @param loadingCallback Callback lambda that is invoked with true while loading and false otherwise
 * @param showLoadingOnBottom Composable that is invoked while the append load state is loading
 */
@Composable
fun LazyPagingItems<CommonLazyItem>.toCompose(
  modifier: Modifier = Modifier,
  emptyState: @Composable (() -> Unit)? = null,
  onItemClick: (CommonLazyItem, CommonAction) -> Unit,
  loadingCallback: ((Boolean) -> Unit)? = null,
  showLoadingOnBottom: @Composable (BoxScope.() -> Unit)? = {
    DefaultBottomLoadingOnAppend(this)
  }
) {
  // All three states may call loadingCallback in one composition, and refresh is checked last.
  // Since refresh is always Loading, NotLoading or Error, the final value passed is the refresh
  // one. For example, with append Loading and refresh NotLoading, the callback receives true and
  // then false.
  val prependLoadState = loadState.prepend
  if (prependLoadState is LoadState.Loading) {
    loadingCallback?.invoke(true)
  } else if (prependLoadState is LoadState.NotLoading || prependLoadState is LoadState.Error) {
    loadingCallback?.invoke(false)
  }
  val appendLoadState = loadState.append
  if (appendLoadState is LoadState.Loading) {
    loadingCallback?.invoke(true)
  } else if (appendLoadState is LoadState.NotLoading || appendLoadState is LoadState.Error) {
    loadingCallback?.invoke(false)
  }
  val refreshLoadState = loadState.refresh
  // While refresh is Loading or Error, this function draws neither the list nor the empty state.
  if (refreshLoadState is LoadState.Loading) {
    loadingCallback?.invoke(true)
  } else if (refreshLoadState is LoadState.Error) {
    loadingCallback?.invoke(false)
  } else if (refreshLoadState is LoadState.NotLoading) {
    loadingCallback?.invoke(false)
    // Empty only when append has reached its end with zero items; if emptyState is null, nothing
    // is drawn then.
    if (loadState.append.endOfPaginationReached && itemCount == 0) {
      emptyState?.invoke()
    } else {
      toComposeInternal(
        modifier = modifier,
        onItemClick = onItemClick,
        showLoadingOnBottom = showLoadingOnBottom
      )
    }
  }
}

@Composable
private fun LazyPagingItems<CommonLazyItem>.toComposeInternal(
  modifier: Modifier = Modifier,
  onItemClick: (CommonLazyItem, CommonAction) -> Unit,
  showLoadingOnBottom: @Composable (BoxScope.() -> Unit)? = {
    DefaultBottomLoadingOnAppend(this)
  }
) {
  val pagingItems = this
  // The progress bar is emitted before the LazyColumn, so the Box layers the column above it.
  Box(modifier = modifier) {
    if (showLoadingOnBottom != null) {
      if (pagingItems.loadState.append == LoadState.Loading) {
        showLoadingOnBottom()
      }
    }
    // fillMaxSize lets the column take the available space, so the Box is sized by it.
    LazyColumn(
      modifier = Modifier.fillMaxSize()
    ) {
      // item is null for placeholders; createComposable is skipped, but the else branch still
      // draws a Divider.
      items(items = pagingItems, itemContent = { item ->
        item?.createComposable(Modifier.fillMaxWidth(), onAction = {
          onItemClick(
            item,
            it
          )
        })
        if (item is CommonListItem) {
          item.toDivider()
        } else {
          Divider()
        }
      })
      // Adds one footer after all paged items. Error shows the retry button and Loading shows a
      // spinner, which appears alongside the bottom bar when showLoadingOnBottom is set. Any other
      // append state adds nothing.
      when (pagingItems.loadState.append) {
        is LoadState.Error -> {
          defaultAppendErrorItem(onClick = { pagingItems.retry() })
        }
        is LoadState.Loading -> defaultAppendLoadingItem()
        else -> {}
      }
    }
  }
}
