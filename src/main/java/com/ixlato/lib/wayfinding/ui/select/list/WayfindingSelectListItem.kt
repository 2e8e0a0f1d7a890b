/*
 * Models the rows of a wayfinding selection list, each holding display text and an action built
 * from its own fields at construction. When drawn, a row shows a clickable list item with that
 * text, and a click passes the stored action to the caller's onClick.
 */
package com.ixlato.lib.wayfinding.ui.select.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

import kotlinx.parcelize.Parcelize

sealed class WayfindingSelectListItem(
    private val text: String,
    internal val action: WayfindingListItemAction
) : CommonLazyItem {
    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (action: CommonAction) -> Unit
    ) = ClickableListItemView(modifier = modifier, text = text) {
        // The action here is the one fixed when the row was constructed.
        onClick(action)
    }


    /**
     * Only search rows also pass keywords into their action.
     */
    @Parcelize
    data class SearchSelection(
        val text: String,
        val id: String,
        val keywords: List<String>
    ) : WayfindingSelectListItem(
        text,
        WayfindingListItemAction.SearchSelectAction(text, id, keywords)
    )

    /**
     * Category rows use an Int id, while the other kinds use String ids.
     */
    @Parcelize
    data class CategorySelection(
        val text: String,
        val id: Int
    ) : WayfindingSelectListItem(
        text, WayfindingListItemAction.CategorySelectAction(text, id)
    )

    @Parcelize
    data class FrequentSelection(
        val text: String,
        val id: String
    ) : WayfindingSelectListItem(
        text, WayfindingListItemAction.FrequentSelectAction(text, id)
    )

    @Parcelize
    data class WaypointSelection(
        val text: String,
        val id: String
    ) : WayfindingSelectListItem(
        text, WayfindingListItemAction.WaypointSelectAction(text, id)
    )
}
