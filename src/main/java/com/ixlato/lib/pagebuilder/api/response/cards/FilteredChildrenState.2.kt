/*
 * Supplies the card children left after pageBuilderProvider filters out unreachable ones. The list
 * is computed again on every invocation.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.pagebuilder.PageBuilderProvider

class FilteredChildrenState(
    private val pageBuilderProvider: PageBuilderProvider,
    private val children: List<IconCards.DataObject>,
): ()-> List<IconCards.DataObject> {
    override fun invoke(): List<IconCards.DataObject> {
        return pageBuilderProvider.filterUnreachableMyChartChildren(children)
    }
}
