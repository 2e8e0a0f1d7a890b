/*
 * Wraps the provider's unreachable-MyChart filter as a no-argument function, so it can be passed
 * straight to Compose's derivedStateOf as the calculation it runs. One class serves the children of
 * every card type (graphic text cards, icon cards).
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.pagebuilder.PageBuilderProvider

/** Computes the cards that remain after the provider drops unreachable MyChart children. */
class FilteredChildrenState<T : ChildWithAction>(
    private val pageBuilderProvider: PageBuilderProvider,
    private val filteredChildren: List<T>,
) : () -> List<T> {

    /**
     * Runs the provider filter on every call and keeps no cached result, so repeated reads depend
     * on the provider's current behaviour.
     */
    override fun invoke(): List<T> =
        pageBuilderProvider.filterUnreachableMyChartChildren(filteredChildren)
}
