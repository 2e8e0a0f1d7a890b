/*
 * Wraps the provider's unreachable-MyChart filter as a no-argument function, so it can be passed
 * straight to Compose's derivedStateOf as the calculation it runs.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.pagebuilder.PageBuilderProvider

/** Computes the cards that remain after the provider drops unreachable MyChart children. */
class FilteredChildrenState(
    private val pageBuilderProvider: PageBuilderProvider,
    private val filteredChildren: List<GraphicTextCards.DataObject>,
) : () -> List<GraphicTextCards.DataObject> {

    /**
     * Runs the provider filter on every call and keeps no cached result, so repeated reads depend
     * on the provider's current behaviour.
     */
    override fun invoke(): List<GraphicTextCards.DataObject> =
        pageBuilderProvider.filterUnreachableMyChartChildren(filteredChildren)
}
