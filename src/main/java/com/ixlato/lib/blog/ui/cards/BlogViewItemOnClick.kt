/*
 * Adapts the three-argument handler for each item card, forwarding every action with the feed
 * cards as the page property and a null event.
 */
package com.ixlato.lib.blog.ui.cards

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageChildOnClick

internal class BlogViewItemOnClick(
    private val childOnClick: PageChildOnClick,
    private val cards: MultiBlogFeedCards
) : (CommonAction) -> Unit {

    override fun invoke(it: CommonAction) {
        childOnClick(it, cards, null)
    }
}
