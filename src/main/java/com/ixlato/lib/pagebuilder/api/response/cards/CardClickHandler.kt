/*
 * Serves as a card's click callback. Each click first goes to the parent callback, with the cards
 * container as the page property, and then the selected card is recorded on the view model.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.shared.links.ClickedLink

/**
 * Forwards a card click to the parent and reports the selected card, by its title,
 * to the view model as a clicked link.
 */
internal class CardClickHandler(
    private val childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    private val cards: GraphicTextContentCards,
    private val viewModel: GraphicTextContentCardsViewModel,
    private val cardData: CardData
) : (CommonAction) -> Unit {
    override fun invoke(action: CommonAction) {
        childOnClick(action, cards, null)
        // This runs only after the parent callback returns. A missing title falls back to an empty
        // label rather than skipping the report, so every click reaches the view model, stamped
        // with wall-clock milliseconds.
        viewModel.onCardSelected(
            ClickedLink(
                cardData.cardContent.title?.value ?: "",
                System.currentTimeMillis()
            )
        )
    }
}
