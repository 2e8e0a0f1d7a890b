/*
 * Adapts childOnClick to a one-argument click callback. Each action is forwarded with the owning
 * IconCards as the page property and no tracker event.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty

internal class ChildClickLambda(
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    private val cards: IconCards,
) : (CommonAction) -> Unit {
    override fun invoke(it: CommonAction) = childOnClick(it, cards, null)
}
