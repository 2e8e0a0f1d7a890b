/*
 * Holds the immutable, parcelable screen state for the Gozio main view model and derives
 * everything the UI reads from it. The view model starts from a supplied state or from
 * State.EMPTY. Each derived property (map icons, active search state, branding, item list, title,
 * empty state and suggestions) is computed once when a State is built, so a change shows only in a
 * new State copy. Most derivations branch on currentViewType and fall back to empty or null when
 * style is missing or the view is Uninitialized.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIcon
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.goziohealth.ips.GZMLocation
import kotlinx.parcelize.Parcelize

/**
 * Falls back to State.EMPTY when no state is passed in.
 */
class GozioMainViewModel(
    state: State? = null,
) :
    DhBaseViewModel<GozioMainViewModel.State>(state ?: State.EMPTY) {

    @Parcelize
    data class State(
        val style: GozioStyle?,
        val currentViewType: GozioViewType,
        val userGZMLocation: GZMLocation?,
        val outdoorSearchState: GozioSearchState,
        val indoorSearchState: GozioSearchState,
        val historyItems: List<CommonLazyItem>,
        val detailParams: GozioMainDetailParams?,
        val outdoorData: OutdoorData?,
        val indoorData: IndoorData?,
        val filters: CommonFilter?,
        val searchLoading: Boolean = false,
        //Debug tools
        val debugPcapData: DebugPcapData?,
        val clickedCenterOnMe: Boolean = false,
        val disclosureDenied: Boolean = false,
    ) : Mvvm.State {
        /**
         * The left icons switch to the other mode: the outdoor icon while indoors, and the indoor
         * icon while outdoors. The indoor icon is told whether indoorData has loaded.
         * listOfNotNull drops the icon while style is null.
         */
        val mapIconsLeft: List<GozioMapIcon> = when (currentViewType) {
            GozioViewType.Uninitialized -> emptyList()
            is GozioViewType.Indoor -> {
                listOfNotNull(
                    style?.toMapIconOutdoor(hideOnSelect = true)
                )
            }
            is GozioViewType.Outdoor -> {
                listOfNotNull(style?.toMapIconIndoor(indoorLocationsLoaded = indoorData != null))
            }
        }

        /**
         * Indoors the right side shows center-on-me plus floors; outdoors it shows center-on-me
         * only. The center-on-me state comes from userGZMLocation through the mode's extension,
         * which is called on a nullable receiver.
         */
        val mapIconsRight: List<GozioMapIcon> = when (currentViewType) {
            GozioViewType.Uninitialized -> emptyList()
            is GozioViewType.Indoor -> {
                listOfNotNull(
                    style?.toMapIconCenterOnMe(
                        state = userGZMLocation.enableCenterOnMeIndoor(),
                    ),
                    style?.toMapIconFloors(hideOnSelect = true),
                )
            }
            is GozioViewType.Outdoor -> {
                listOfNotNull(
                    style?.toMapIconCenterOnMe(
                        state = userGZMLocation.enableCenterOnMeOutdoor(),
                    ),
                )
            }
        }

        /**
         * True only once a style has arrived and a view type has been chosen; branding depends on
         * it.
         */
        val hasBeenSetUp = style != null && currentViewType != GozioViewType.Uninitialized

        /**
         * Picks the active mode's search state; Uninitialized uses GozioSearchState.EMPTY.
         */
        val searchState = when (currentViewType) {
            is GozioViewType.Indoor -> indoorSearchState
            is GozioViewType.Outdoor -> outdoorSearchState
            GozioViewType.Uninitialized -> GozioSearchState.EMPTY
        }

        /**
         * Null when style has no branding text, before setup, or once the active search is not
         * empty.
         */
        val gozioBranding: CommonText? = style?.gozioTextValues?.gozioBranding?.let {
            if (hasBeenSetUp) {
                when (currentViewType) {
                    //Only show branding text while the search is empty.
                    is GozioViewType.Outdoor,
                    is GozioViewType.Indoor,
                    -> it.takeIf { searchState.emptySearch }
                    GozioViewType.Uninitialized -> null
                }
            } else null
        }

        /**
         * An empty search lists the history; otherwise it lists the search results.
         */
        val itemList = when {
            searchState.emptySearch -> historyItems
            else -> searchState.searchItems
        }

        /**
         * For example, an empty search with no history gives a null title, and a non-empty search
         * with zero results also gives null.
         */
        val itemTitleRes = when {
            searchState.emptySearch ->
                when {
                    historyItems.isNotEmpty() -> R.string.gozio_indoor_search_title_history
                    else -> null
                }
            itemList.isNotEmpty() -> R.string.gozio_indoor_search_title_results
            else -> null
        }

        /**
         * Takes the active mode's configured empty state, then keeps it only when
         * searchState.showEmptyState is true.
         */
        val emptyState: CommonEmptyState? = when (currentViewType) {
            is GozioViewType.Indoor -> {
                style?.indoor?.searchEmptyState.takeIf { style != null && style.indoor != null }
            }
            is GozioViewType.Outdoor -> {
                style?.outdoor?.searchEmptyState.takeIf { style != null && style.outdoor != null }
            }
            GozioViewType.Uninitialized -> null
        }.takeIf { it != null && searchState.showEmptyState }

        /**
         * Uses the active mode's suggestions and falls back to an empty list when style or that
         * mode's section is missing.
         */
        val suggestedSearches = when (currentViewType) {
            is GozioViewType.Indoor -> style?.indoor?.suggestedSearchList ?: emptyList()
            is GozioViewType.Outdoor -> style?.outdoor?.suggestedSearchList ?: emptyList()
            GozioViewType.Uninitialized -> emptyList()
        }

        companion object {
            /**
             * The starting state has no style, an Uninitialized view and empty searches and
             * history, and its flags keep their false defaults. Every icon and suggestion list is
             * therefore empty, and hasBeenSetUp is false.
             */
            val EMPTY = State(
                style = null,
                currentViewType = GozioViewType.Uninitialized,
                userGZMLocation = null,
                outdoorSearchState = GozioSearchState.EMPTY,
                indoorSearchState = GozioSearchState.EMPTY,
                historyItems = emptyList(),
                detailParams = null,
                outdoorData = null,
                indoorData = null,
                filters = null,
                debugPcapData = null,
            )
        }
    }
}
