/*
 * Builds the lazy row's content from the current filtered card list. It reads filteredData once
 * per invocation and registers one item per card, with no keys and a null content type for all.
 * Each index goes to a restartable ItemContentLambda that draws the card and reports clicks to
 * childOnClick.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty

internal class LazyRowContent(
    private val filteredData: State<List<IconCards.DataObject>>,
    private val cards: IconCards,
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val items =
            filteredData.value
        val contentType = NullContentType
        // The count and the item lambda share the same items snapshot, so indexes never run past
        // the list that ItemContentLambda reads.
        lazyRow.items(
            items.size,
            null,
            ItemContentTypeLambda(contentType, items),
            composableLambdaInstance(-632812321, true, ItemContentLambda(items, cards, childOnClick))
                as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}
