/*
 * Shows a paged list of messages from the API service and rebuilds its paging source and pager
 * whenever the view model's reset time changes. A remembered paging source feeds a remembered
 * Pager. The pager's flow becomes lazy paging items, which go to the shared list renderer along
 * with the click and loading callbacks. With no items, the screen's empty state is shown, or its
 * search variant when a query is set.
 */
package com.ixlato.lib.message.ui.main.compose

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.paging.compose.collectAsLazyPagingItems
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.message.api.MessageApiService
import com.ixlato.lib.message.api.MessagePagingSource
import com.ixlato.lib.message.ui.main.MessageMainViewModel
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.compose.toCompose
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import org.koin.java.KoinJavaComponent

@Composable
fun MessageListView(
    state: MessageMainViewModel.State,
    onItemClick: (CommonLazyItem, CommonAction) -> Unit,
    loadingCallback: (Boolean) -> Unit,
    onClickClearFromEmptyState: () -> Unit,
) {
    // API service
    val apiService: MessageApiService = KoinJavaComponent.getKoin().get()

    // The pager's factory returns this remembered source until it is invalidated, so a new source must be stored here
    // before the pager is rebuilt.
    val pagingSourceState = remember { mutableStateOf(MessagePagingSource(apiService, state.style?.screen, state.searchQuery)) }
    // Pages hold 20 items and at most 200 stay loaded; the pager sits in state so that replacing
    // it recomposes with a new flow.
    val pagerState = remember {
        mutableStateOf(
            Pager(PagingConfig(pageSize = 20, maxSize = 200), pagingSourceFactory = { pagingSourceState.value.takeUnless { it.invalid } ?: MessagePagingSource(apiService, state.style?.screen, state.searchQuery).also { pagingSourceState.value = it } })
        )
    }
    val activity = LocalContext.current as? AppCompatActivity
    val flow = remember(pagerState.value) { pagerState.value.flow.let { f -> activity?.let { f.cachedIn(it.lifecycleScope) } ?: f } }
    val lazyMessageItems = flow.collectAsLazyPagingItems()

    // update if state changed
    val lastResetTimeState = remember { mutableStateOf(0L) }
    val lastResetTime = lastResetTimeState.value
    val newLastResetTime = state.lastResetTime
    // The stored time starts at 0, so a reset time of 0 keeps the sources built on first
    // composition. Any other value, such as 1500, triggers one rebuild with the current screen and
    // query, then matches on later recompositions.
    if (lastResetTime != newLastResetTime) {
        lastResetTimeState.value = newLastResetTime
        pagingSourceState.value = MessagePagingSource(apiService, state.style?.screen, state.searchQuery)
        pagerState.value = Pager(PagingConfig(pageSize = 20, maxSize = 200), pagingSourceFactory = { pagingSourceState.value.takeUnless { it.invalid } ?: MessagePagingSource(apiService, state.style?.screen, state.searchQuery).also { pagingSourceState.value = it } })
    }

    // empty state
    val emptyState = if (state.searchQuery.isEmptyParams()) state.style?.screen?.emptyState else state.style?.screen?.searchEmptyState

    // When the screen defines no empty state, the empty lambda draws nothing.
    lazyMessageItems.toCompose(
        modifier = Modifier.fillMaxSize(),
        emptyState = {
            emptyState?.toComposeable(
                modifier = Modifier.fillMaxSize(),
                onClickClearFromEmptyState
            )
        },
        onItemClick = onItemClick,
        loadingCallback = loadingCallback
    )
}
