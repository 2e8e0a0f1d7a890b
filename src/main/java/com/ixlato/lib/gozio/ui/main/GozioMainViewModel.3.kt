/*
 * Keeps the map screen's view type and its indoor and outdoor search states, and sends out search
 * requests. Every public search entry point goes through internalOnSearch, which rebuilds the
 * search state, emits it, and then emits search parameters built from it. The suspend timer turns
 * an Uninitialized view type into Indoor or Outdoor once the configured delay has passed.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.mvvm.DhBaseViewModel
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class GozioMainViewModel(
    private val uninitializedTimerMillis: Long,
    private val tracker: DhTracker
) : DhBaseViewModel<GozioMainViewModel.State>() {

    /**
     * Receives one SearchParams for each internalOnSearch call, always after the matching state.
     */
    private val searchSubject = PublishSubject.create<SearchParams>()

    /**
     * Non-null while a timer run is in progress, so only one run happens at a time.
     */
    private var uninitializedJob: Job? = null

    // Once the timer runs out while still uninitialized, switches to the indoor view
    // when the user is on site and to the outdoor view otherwise.
    private suspend fun startUnitializedTimer() {
        // A call made while an earlier run is still waiting returns at once and does not restart
        // the delay.
        if (uninitializedJob != null) {
            return
        }

        uninitializedJob = Job()
        uninitializedJob?.let { job ->
            withContext(job) {
                delay(uninitializedTimerMillis)
                // Uninitialized is checked again after the delay, so a view type set in the
                // meantime is kept. A known location whose isOffSite is null still counts as on
                // site.
                if (currentState.currentViewType == GozioViewType.Uninitialized
                    &&
                    currentState.userGZMLocation != null
                    &&
                    currentState.userGZMLocation?.isOffSite != true
                ) {
                    currentState.copy(
                        currentViewType = GozioViewType.Indoor
                    ).postToStateSubject()
                } else if (currentState.currentViewType == GozioViewType.Uninitialized) {
                    currentState.copy(
                        currentViewType = GozioViewType.Outdoor
                    ).postToStateSubject()
                }
            }
            // Clearing the job after it completes lets a later call start a new timer.
            job.complete()
            uninitializedJob = null
        }

    }

    /**
     * Typing updates keep the current suggestion and filters and set searchImmediately to false.
     */
    fun onSearchUpdated(searchQuery: Set<FilterParamValue>) {
        internalOnSearch(
            searchQuery = searchQuery,
            suggestedSearch = currentState.searchState.selectedSuggestedSearch,
            filters = currentState.searchState.selectedFilters,
            searchImmediately = false
        )
    }

    fun onSearchFromIme(
        searchQuery: Set<FilterParamValue>,
        suggestedSearch: GozioStyle.SuggestedSearch?
    ) {
        internalOnSearch(
            searchQuery = searchQuery,
            suggestedSearch = suggestedSearch,
            filters = currentState.searchState.selectedFilters,
            searchImmediately = true
        )
    }

    /**
     * Each of these two calls emits its own state and params, and the second one reads the query
     * the first has cleared.
     */
    fun onEmptyStateClearClicked() {
        tracker.sendEvent(GozioAnalyticEvents.ClickClearSearch)

        onSearchUpdated(emptySet())
        onSuggestedSearchUpdated(null)
    }

    /**
     * The query stays as it is, so only the suggestion changes.
     */
    fun onSuggestedSearchUpdated(suggestedSearch: GozioStyle.SuggestedSearch?) {
        internalOnSearch(
            searchQuery = currentState.searchState.searchQuery,
            suggestedSearch = suggestedSearch,
            filters = currentState.searchState.selectedFilters,
            searchImmediately = true
        )
    }

    private fun internalOnSearch(
        searchQuery: Set<FilterParamValue>,
        suggestedSearch: GozioStyle.SuggestedSearch?,
        filters: Set<FilterParamValue>,
        searchImmediately: Boolean
    ) {
        val gozioSearchState = currentState.searchState.copy(
            searchQuery = searchQuery,
            selectedSuggestedSearch = suggestedSearch,
            selectedFilters = filters
        )

        // While Uninitialized, the new search state is dropped, but params are still emitted from
        // the unchanged state.
        val newState = when (currentState.currentViewType) {
            is GozioViewType.Indoor ->
                currentState.copy(indoorSearchState = gozioSearchState)
            is GozioViewType.Outdoor -> currentState.copy(outdoorSearchState = gozioSearchState)
            is GozioViewType.Uninitialized -> currentState
        }

        stateSubject.onNext(newState)
        searchSubject.onNext(
            newState.toSearchParams(
                searchImmediately = searchImmediately
            )
        )
    }

}
