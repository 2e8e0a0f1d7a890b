/*
 * Composes one item of the icon card lazy row. It folds whether scope and index changed into the
 * changed flags. It skips the group when nothing relevant changed and the composer is skipping.
 * Otherwise it draws items[index] with cards.IconCardView and routes its clicks through
 * ChildClickLambda2.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.common.page.PageProperty

class ItemContentLambda(
    private val items: List<Any?>,
    private val cards: IconCards,
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Starts from the caller's flags. The two checks below fill in the scope and index bits
        // only when the caller left them unset, asking the composer whether each value changed.
        var unchangedItemPacked = changed
        sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        if (changed and 0b1110 == 0) {
            unchangedItemPacked = unchangedItemPacked or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if (unchangedItemPacked and 0b1110000 == 0) {
            unchangedItemPacked = unchangedItemPacked or if (composer.changed(index)) 0b00100000 else 0b10000
        }
        // The item is drawn unless the combined flags mark every input unchanged and the composer
        // is skipping. In that case the else branch skips the whole group.
        if (unchangedItemPacked and 0b1011011011 != 0b0010010010 || !composer.skipping) {

            if (isTraceInProgress()) {
                traceEventStart(-632812321, unchangedItemPacked, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            // Needs index within bounds and a DataObject at that slot. LazyRowContent passes the
            // filtered DataObject list together with its size, so both hold.
            val item = items[index] as IconCards.DataObject

            cards.IconCardView(
                dataObject = item,
                onClick = ChildClickLambda2(childOnClick, cards),
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
