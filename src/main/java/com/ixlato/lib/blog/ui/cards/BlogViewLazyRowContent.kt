/*
 * Fills a lazy row with one card per blog display item, calling the feed cards' CardView for each
 * entry and routing its clicks through BlogViewItemOnClick to the shared handler. Each item's
 * content works out change flags for its scope and index. It skips when nothing changed, and
 * otherwise renders the card inside trace events when tracing is on.
 */
package com.ixlato.lib.blog.ui.cards

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.pagebuilder.api.response.cards.CardBottomSection
import com.ixlato.lib.pagebuilder.api.response.cards.CardTopSection

internal class BlogViewLazyRowContent(
    private val items: List<BlogDisplayItem>,
    private val cards: MultiBlogFeedCards,
    private val dirty: Int,
    private val childOnClick: (CommonAction, PageProperty?, DhTracker.Event?) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        val list = items
        val feedCards = cards
        val dirtyFlags = dirty
        val onClick = childOnClick
        // Items have a null key and a null content type, so rows are told apart only by position,
        // and count is the list size when invoke runs.
        lazyRow.items(
            count = list.size,
            key = null,
            contentType = { null },
            itemContent = composableLambdaInstance(-632812321, true) { scope: LazyItemScope, index: Int, composer: Composer, changed: Int ->
                sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
                // Change flags for the item scope and the index
                var flags = if ((changed and 0xe) == 0) {
                    (if (composer.changed(scope)) 4 else 2) or changed
                } else {
                    changed
                }
                // When the caller gave no index bits, the composer is asked, adding 32 if it
                // reports a changed index and 16 otherwise.
                if ((changed and 0x70) == 0) {
                    flags = flags or (if (composer.changed(index)) 32 else 16)
                }
                // For example, changed 128 with unchanged scope and index gives 128|2|16 = 146, so
                // the item is skipped while the composer is skipping.
                if ((flags and 0x2db) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(-632812321, flags, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
                    }
                    // Index runs from 0 until the size captured above, so this read stays within
                    // the list.
                    val item = list.get(index)
                    feedCards.CardView(
                        item,
                        BlogViewItemOnClick(onClick, feedCards)
                    )
                    // Ends the trace section opened before the card, checking the same tracing
                    // state.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as @Composable LazyItemScope.(Int) -> Unit
        )
    }

}
