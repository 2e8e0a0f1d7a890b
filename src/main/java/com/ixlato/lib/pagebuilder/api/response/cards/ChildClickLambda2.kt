/*
 * Works like ChildClickLambda. ItemContentLambda uses it for each row card, forwarding the action
 * with cards as the page property and a null event.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty

internal class ChildClickLambda2(
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    private val cards: IconCards,
) : (CommonAction) -> Unit {
    override fun invoke(it: CommonAction) = childOnClick(it, cards, null)
}
