/*
 * Feeds Paging 3 with message list items by calling the coroutine search one page at a time and
 * turning each response into items with the given screen style.
 */
package com.ixlato.lib.message.api

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ixlato.lib.message.api.responses.MessageScreenStyle
import com.ixlato.lib.message.ui.main.model.toLazyItems
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue

class MessagePagingSource(
    val messageApiService: MessageApiService,
    val messageStyle: MessageScreenStyle.Screen?,
    val searchQuery: Set<FilterParamValue>
) : PagingSource<Int, CommonLazyItem>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CommonLazyItem> {
        return try {
            // Pages are 1-based, and the first load has no key, so it starts at page 1.
            val position = params.key ?: 1
            val response = messageApiService.searchMessagesCoroutines(pageNum = position, query = searchQuery)
            val loadedArticles = response.toLazyItems(messageStyle)

            // For page 3, nextKey is 4 unless the server reports reachedTotal, and prevKey is 2;
            // page 1 has no previous page.
            val nextKey = if (response.reachedTotal) null else position +1
            val prevKey = if (position == 1) null else position - 1

            LoadResult.Page(
                data = loadedArticles,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } catch (exception: Exception) {
            // Any exception from the request or the conversion becomes an error result instead of
            // escaping to the pager.
            return LoadResult.Error(exception)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, CommonLazyItem>): Int? {
        // With no refresh key, a refresh reloads from page 1.
        return null
    }
}
