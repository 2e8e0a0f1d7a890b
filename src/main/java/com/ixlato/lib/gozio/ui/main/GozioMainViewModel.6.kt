/*
 * Holds the Gozio map screen's UI state and turns taps on map icons into analytics events, state
 * updates, bus messages and navigation. Every state change goes through one helper that applies a
 * reducer to the current state and emits the result, so each update builds on the state last
 * emitted. Search parameters travel as a parcelable value type whose write and read order must
 * stay in step. Completed search results are routed back into the indoor or outdoor search state
 * chosen by the view type recorded when the search began.
 */
package com.ixlato.lib.gozio.ui.main

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.analytics.tapCenterOnMeIcon
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.rxbus.GozioSdkCenterOnMe
import com.ixlato.lib.gozio.ui.floors.FloorSelectionFragment
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconType
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rx2.bus.Rx2Bus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The tracker passed in here receives every icon-tap analytics event sent by this view model.
 */
class GozioMainViewModel(
    private val tracker: DhTracker,
) : DhBaseViewModel<GozioMainViewModel.State>() {

    // region User Input

    fun onMapIconClick(mapIconType: GozioMapIconType) {
        // Each recognised icon sends its analytics event before it changes state or navigates; any
        // other icon type is ignored.
        when (mapIconType) {
            GozioMapIconType.Indoor -> {
                tracker.sendEvent(GozioAnalyticEvents.TapIconToViewIndoor)
                postToStateSubject {
                    it.copy(currentViewType = GozioViewType.Indoor)
                }
            }

            GozioMapIconType.Outdoor -> {
                tracker.sendEvent(GozioAnalyticEvents.TapIconToViewOutdoor)
                postToStateSubject {
                    it.copy(currentViewType = GozioViewType.Outdoor)
                }
            }

            GozioMapIconType.CenterOnMe -> {
                // The event is tagged with the view type from before this tap, since no state
                // change has been posted yet in this branch.
                tapCenterOnMeIcon(tracker, getCurrentState().currentViewType)
                // Rotation is switched on here and off again 50 ms later in the coroutine below,
                // so the flag is true only briefly, long enough for the UI to see the animation
                // start; the bus post that follows reads the user's location from state again
                // after this update.
                postToStateSubject {
                    it.copy(shouldAnimateCenterOnMeIconRotation = true)
                }

                // Center the map on the user's location
                Rx2Bus.getInstance().post(
                    getCurrentState().userGZMLocation?.let { GozioSdkCenterOnMe(it) }
                )

                // Stop icon rotation
                viewModelScope.launch {
                    // The reset runs in viewModelScope, so it is dropped if the view model is
                    // cleared within the 50 ms; because it goes through the reducer, other state
                    // changes made in the meantime are kept.
                    delay(50)
                    postToStateSubject {
                        it.copy(shouldAnimateCenterOnMeIconRotation = false)
                    }
                }
            }
            GozioMapIconType.Floors ->  {
                tracker.sendEvent(GozioAnalyticEvents.TapFloorSelectionIcon)
                // Floor selection is sent as a navigation event rather than stored as a state
                // change.
                onNext(navigationSubject, FloorSelectionFragment.Flow)
            }
            else -> { /* No-OP */ }
        }
    }

    fun onDetailViewDismissed() {
        postToStateSubject {
            // Only the point-of-interest detail is cleared; every other state field is kept.
            it.copy(universalPOIDetail = null)
        }
    }

    fun onDisclosureDenied() {
        postToStateSubject {
            it.copy(
                userDeniedDisclosure = true
            )
        }
    }

    // endregion

    private fun postToStateSubject(stateReducer: (State) -> State) {
        // Reads the latest state, applies the reducer and pushes the result, so sequential calls
        // see each other's output, e.g. the Indoor branch replaces only currentViewType and keeps
        // every other field.
        stateSubject.onNext(stateReducer(getCurrentState()))
    }

    /**
     * searchImmediately is private in SearchParams, so this is where the caller decides whether
     * the new search may skip the debounce; passing true makes shouldDebounce false.
     */
    private fun State.toSearchParams(newSearchImmediately: Boolean) = SearchParams(
        searchQuery = searchState.searchQuery,
        selectedSuggestedSearch = searchState.selectedSuggestedSearch,
        selectedFilters = searchState.selectedFilters,
        searchImmediately = newSearchImmediately
    )

    companion object {

        fun State.copyInCompletedSearchParams(
            completedSearchParams: CompletedSearchParams,
        ): State {
            // The view type stored with the results picks the target, not the current one, so an
            // indoor search's results land in indoorSearchState even if the user has since
            // switched to outdoor; Uninitialized leaves the state unchanged.
            return when (completedSearchParams.viewTypeAtTimeOfSearch) {
                is GozioViewType.Indoor -> {
                    copy(
                        indoorSearchState = indoorSearchState.copy(
                            searchParamsOfLastCompletedSearch = completedSearchParams
                                .originalSearchParams,
                            searchResults = completedSearchParams.searchItems
                        )
                    )
                }

                is GozioViewType.Outdoor -> {
                    copy(
                        outdoorSearchState = outdoorSearchState.copy(
                            searchParamsOfLastCompletedSearch = completedSearchParams
                                .originalSearchParams,
                            searchResults = completedSearchParams.searchItems
                        )
                    )
                }

                is GozioViewType.Uninitialized -> this
            }
        }

    }

    /**
     * Bundles the results with the view type and parameters that produced them, so
     * copyInCompletedSearchParams can file them in the matching search state.
     */
    data class CompletedSearchParams(
        val searchItems: List<CommonLazyItem>,
        val viewTypeAtTimeOfSearch: GozioViewType,
        val originalSearchParams: SearchParams,
    )

    data class SearchParams(
        val searchQuery: Set<FilterParamValue>,
        val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
        val selectedFilters: Set<FilterParamValue>,
        private val searchImmediately: Boolean = false,
    ): Parcelable {

        companion object {

            /**
             * Baseline with no query, suggestion or filters; searchImmediately defaults to false,
             * so its shouldDebounce is simply the negation of isEmpty.
             */
            val EMPTY_SEARCH = SearchParams(
                searchQuery = setOf(),
                selectedSuggestedSearch = null,
                selectedFilters = setOf(),
            )

            /**
             * JvmField exposes CREATOR as a static field, which is where the Android parcel
             * framework looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SearchParams> = Creator()
        }

        class Creator : Parcelable.Creator<SearchParams> {
            /**
             * Reads fields in exactly the order writeToParcel writes them: query count and items,
             * suggestion flag and suggestion, filter count and items, then the immediate flag.
             * With two query values, no suggestion, one filter and no immediate search, the
             * sequence is 2, q1, q2, 0, 1, f1, 0.
             */
            override fun createFromParcel(parcel: Parcel) = SearchParams(
                searchQuery = LinkedHashSet<FilterParamValue>().let { searchQueryList ->
                    repeat(parcel.readInt()) { _ ->
                        searchQueryList.add(parcel.readParcelable(
                            SearchParams::class.java.classLoader
                        )!!)
                    }
                    // LinkedHashSet keeps the written order; a null element fails the non-null
                    // assertion and throws.
                    searchQueryList
                },
                selectedSuggestedSearch = parcel.takeIf { it.readInt() != 0 }
                    ?.let { GozioStyle.SuggestedSearch.CREATOR.createFromParcel(it)},
                selectedFilters = LinkedHashSet<FilterParamValue>().let { selectedFiltersSet ->
                    repeat(parcel.readInt()) { _ ->
                        selectedFiltersSet.add(parcel.readParcelable(
                            SearchParams::class.java.classLoader
                        )!!)
                    }
                    selectedFiltersSet
                },
                searchImmediately = parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<SearchParams?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeInt(searchQuery.size)
                searchQuery.forEach {
                    writeParcelable(it, flags)
                }
                if (selectedSuggestedSearch != null) {
                    writeInt(1)
                    selectedSuggestedSearch.writeToParcel(this, flags)
                } else {
                    writeInt(0)
                }
                writeInt(selectedFilters.size)
                selectedFilters.forEach {
                    writeParcelable(it, flags)
                }
                // The boolean is written as an int and comes last, matching the final read in
                // createFromParcel.
                writeInt(if (searchImmediately) 1 else 0)
            }
        }

        /** Non-empty string values of the search query */
        val searchValuesFlattened: List<String> = searchQuery
            .filterIsInstance<FilterParamString>()
            .mapNotNull {
                // Only FilterParamString entries count, so values "a", "" and null give ["a"].
                it.value?.takeIf { valueStr -> valueStr.isNotEmpty() }
            }

        /**
         * These properties are computed once at construction. Selected filters are not considered,
         * so a search with only filters set is still empty. A non-empty, non-immediate search
         * debounces, and an immediate one never does.
         */
        val isEmpty = searchQuery.isEmptyParams() && selectedSuggestedSearch == null
        val shouldDebounce = searchImmediately.not() && isEmpty.not()
    }

    /**
     * EMPTY is a single shared instance used as the starting state.
     */
    class State: Mvvm.State {

        companion object {
            val EMPTY = State()
        }
    }

}
