/*
 * Adapts a three-argument click handler into a single-action callback, always passing the feed
 * cards as the page property and no tracking event.
 */
package com.ixlato.lib.blog.ui.cards

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageChildOnClick

internal class BlogViewOnClick(
    private val childOnClick: PageChildOnClick,
    private val cards: MultiBlogFeedCards
) : (CommonAction) -> Unit {
    override fun invoke(it: CommonAction) {
        childOnClick(it, cards, null)
    }

}
