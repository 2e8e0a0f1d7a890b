/*
 * The click actions wayfinding list items send as CommonAction, each carrying display text and an
 * identifier.
 */
package com.ixlato.lib.wayfinding.ui.select.list

import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import kotlinx.parcelize.Parcelize

sealed class WayfindingListItemAction : CommonAction {

    @Parcelize
    data class WaypointSelectAction(val text: String, val id: String) : WayfindingListItemAction(), Parcelable

    /**
     * Categories use an Int id, unlike the String ids of the other actions.
     */
    @Parcelize
    data class CategorySelectAction(val text: String, val id: Int) : WayfindingListItemAction(), Parcelable

    @Parcelize
    data class FrequentSelectAction(val text: String, val id: String) : WayfindingListItemAction(), Parcelable

    /**
     * Only search results carry a keywords list alongside the id.
     */
    @Parcelize
    data class SearchSelectAction(val text: String, val id: String, val keywords: List<String>) : WayfindingListItemAction(), Parcelable
}
