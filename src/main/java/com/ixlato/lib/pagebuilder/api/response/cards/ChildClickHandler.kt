/*
 * Serves as a click callback that passes the clicked action straight to the parent callback.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty

/**
 * Propagates the clicked action to the parent.
 */
internal class ChildClickHandler(
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    private val cards: GraphicTextContentCards
) : (CommonAction) -> Unit {
    override fun invoke(action: CommonAction) {
        // No tracking event is supplied. Unlike the card handler, nothing is reported to a view
        // model.
        childOnClick(action, cards, null)
    }

}
