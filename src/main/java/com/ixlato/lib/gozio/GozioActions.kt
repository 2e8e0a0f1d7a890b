/*
 * Defines the sealed set of parcelable CommonAction values the Gozio feature emits: starting
 * wayfinding toward an end point, tapping a search result or history entry, and tapping navigation
 * on a place's detail.
 */
package com.ixlato.lib.gozio

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.ui.sharedcompose.search.HistoryItem
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingParams
import kotlinx.parcelize.Parcelize

sealed class GozioActions : CommonAction {

    @Parcelize
    data class LaunchWayfinding(
        val paramsWayfindingEnd: GozioWayfindingParams.WayfindingEnd
    ) : GozioActions()

    /**
     * searchItemName is nullable, so a click may carry only the id.
     */
    @Parcelize data class GozioSearchItemClick(val searchItemId: Int, val searchItemName: String?): GozioActions()

    @Parcelize data class GozioHistoryItemClick(val item: HistoryItem): GozioActions()

    @Parcelize
    data class GozioMainDetailNavigationClick(val gozioPlaceId: Int): GozioActions()

}
