/*
 * Forwards a bottom-section tap to the page's child click handler. It names the wrapped card as
 * the source and passes no analytics event.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty

internal class PromoGraphicCardChildClick2(
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    private val card: PromoGraphicCard
) : (CommonAction) -> Unit {
    override fun invoke(it: CommonAction) {
        childOnClick(it, card, null)
    }
}
