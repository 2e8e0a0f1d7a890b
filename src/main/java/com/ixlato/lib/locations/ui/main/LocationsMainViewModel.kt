/*
 * Drives a locations screen: it loads a screen style and a main list of locations once, then
 * switches between that cached list and paged search results as the query changes. Query edits
 * enter through onSearchQueryUpdated, which publishes the new State at once and pushes
 * SearchParams into searchRelay. The pipeline built in init drops repeated params and debounces
 * some of them, then either restores the main list or asks the pagination model for results.
 * getMain must succeed first, because search and paging do nothing until currentState is set. Item
 * and bottom-button taps are tracked and then turned into navigation through the action handler.
 */
package com.ixlato.lib.locations.ui.main

import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.locations.api.LocationsRepository
import com.ixlato.lib.locations.api.style.LocationMainStyle
import com.ixlato.lib.locations.ui.common.LocationCommonActionItem
import com.ixlato.lib.locations.ui.common.LocationSearchItemAction
import com.ixlato.lib.locations.ui.common.getLocationItemStyle
import com.ixlato.lib.locations.ui.common.paging.LocationsSearchPaginationModel
import com.ixlato.lib.locations.ui.common.paging.LocationsSearchPaginationSource
import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.parcelize.Parcelize
import timber.log.Timber

/**
 * searchDelayMilliseconds and searchDelayDebounceScheduler only feed the debounce in init, so a
 * caller can pass a short delay and its own scheduler; the default scheduler is fetched from koin.
 */
class LocationsMainViewModel(
    private val repository: LocationsRepository,
    private val searchPaginationModel: LocationsSearchPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler = koin.get<Scheduler>(IObservableSchedulerRx2.COMP),
    private val tracker: DhTracker,
    private val savedStateHandle: SavedStateHandle,
) : DhBaseViewModel<LocationsMainViewModel.State>() {
    /**
     * Last State passed to updateState; it stays null until getMain succeeds.
     */
    private var currentState: State? = null
    /**
     * Unfiltered items from getMainLocations, kept so that an emptied or cleared search can show
     * them again without another repository call.
     */
    private var mainLocations: List<CommonLazyItem> = emptyList()
    /**
     * The pipeline in init subscribes to this relay before any value is accepted, so it sees every
     * SearchParams sent later.
     */
    private val searchRelay: BehaviorRelay<SearchParams> = BehaviorRelay.create()

    /**
     * distinctUntilChanged in init compares these values, so a new colour or force flag alone
     * counts as a new search.
     */
    data class SearchParams(
        val searchQuery: Set<FilterParamValue>,
        val backgroundColor: CommonColor?,
        val forceSearchCall: Boolean = false
    ) {
        // no need to debounce if empty as it will just end up returning main set anyway
        // if the user clicks a button it should be passed with forceSearchCall so that it's not debounced and called instantly
        val shouldDebounceSearch = searchQuery.isNotEmptyParams() && !forceSearchCall
    }

    /**
     * The two flags below are computed on each read, so they follow every copy() of items and
     * searchQuery.
     */
    @Parcelize
    data class State(
        val style: LocationMainStyle,
        val listHasPagination: Boolean,
        val items: List<CommonLazyItem>,
        val searchQuery: Set<FilterParamValue>,
    ) : Mvvm.State {
        /**
         * Uses the raw set size, so any non-empty query that has no items shows the empty state.
         */
        val showSearchEmptyState: Boolean
            get() = items.isEmpty() && searchQuery.isNotEmpty()
        /**
         * Shown only when the style defines a bottom section and isEmptyParams treats the query as
         * empty.
         */
        val showBottomSection: Boolean
            get() = style.bottom != null && searchQuery.isEmptyParams()
    }

    /**
     * Built once for the ViewModel's lifetime; the subscription is released through addDisposable.
     */
    init {
        // The null check drops params until getMain has produced a state, because both branches
        // below dereference currentState with !!. Only params whose shouldDebounceSearch is true
        // are handed to the debounce: typed text waits searchDelayMilliseconds (1500 ms by
        // default), while forced or empty queries pass through at once.
        val searchInput = searchRelay
            .filter { currentState != null }
            .distinctUntilChanged()
            .debounceWithCondition(
                debounceCondition = { it.shouldDebounceSearch },
                debounceDelay = searchDelayMilliseconds,
                scheduler = searchDelayDebounceScheduler
            )

        searchInput
            // show loading before the search starts
            .doOnNext { onNext(loadingSubject, true) }
            .switchMap {
                val updatedSearchQuery = it.searchQuery
                if (updatedSearchQuery.isEmptyParams()) { // search removed
                    Observable.just(
                        // state immediately changes to the main set of locations
                        currentState!!.copy(
                            listHasPagination = false,
                            items = mainLocations,
                            searchQuery = updatedSearchQuery,
                        )
                            .let { updatedState ->
                                // the search is tracked only if the query still holds location params
                                val sortValue = it.searchQuery.attemptLocationParamsParse()
                                // The flag becomes the pair's second value, which the subscriber
                                // reads to decide whether to send a Search analytics event.
                                val isDefaultSortSearchQuery = sortValue != null
                                updatedState to isDefaultSortSearchQuery
                            }
                    )
                } else {
                    // Non-empty query: the results come from the pagination model, with the item
                    // style and background colour taken from the current style. The returned items
                    // replace the list and turn pagination on.
                    searchPaginationModel.onLoadNext(
                        LocationsSearchPaginationSource.Params.MainParams(
                            searchQueries = updatedSearchQuery,
                            backgroundColor = it.backgroundColor,
                            itemStyle = currentState?.style?.getLocationItemStyle()
                        )
                    ).toObservable()
                        .map { items ->
                            currentState!!.copy(
                                listHasPagination = true,
                                items = items,
                                searchQuery = it.searchQuery
                            ) to true
                        }
                        .doOnError { error ->
                            displayError(errorHandler, error)
                            onNext(loadingSubject, false)
                        }
                        .onErrorResumeNext(Observable.empty())
                }
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                val oldState = currentState
                val newState = it.first.copy(
                    // keep the query that is current now, it may have changed while the search was running
                    searchQuery = oldState?.searchQuery ?: it.first.searchQuery
                )
                // Items come from the finished request, but the query is the one held now.
                updateState(newState)
                onNext(loadingSubject, false)
                // True for every paginated search, and for an emptied query that still parses as
                // location params. Coordinates are removed from the query before it is sent to the
                // tracker.
                val isSearch = it.second
                if (isSearch) {
                    tracker.sendEvent(LocationsMainAnalyticEvent.Search(newState.searchQuery.attemptToRemoveLocationCoordinates()))
                }
            }) {
                // Also clears the loading indicator that doOnNext switched on.
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }.addDisposable()
    }

    /**
     * After the first success, a repeat call only re-emits the held state and makes no repository
     * call.
     */
    fun getMain() {
        if (currentState != null) {
            stateSubject.onNext(currentState!!)
            return
        }

        onNext(loadingSubject, true)
        // zipWith waits for both the style and the main list before building one State. The query
        // falls back to an empty set when no state exists yet.
        repository.getLocationMainStyle().zipWith(
            repository.getMainLocations().toObservable(),
            { style, items ->
                State(
                    style = style,
                    listHasPagination = false,
                    items = items,
                    searchQuery = currentState?.searchQuery ?: setOf()
                )
            }
        )
            .composeScheduler(schedulerRx2)
            .subscribe({
                // Cached before updateState so that later cleared searches can restore this list.
                mainLocations = it.items
                updateState(it)
                onNext(loadingSubject, false)

                // if no search is set yet...
                if (it.searchQuery.isEmptyParams()) {
                    // ...restore the search params saved in the SavedStateHandle
                    val setOfCurrentSearchParamsToTrack =
                        savedStateHandle.get<Set<FilterParamValue>?>(OUT_STATE_LOCATIONS_PARAMS)
                            ?: setOf()
                    // currentState is already set at this point, so the relay filter lets the
                    // restored query through. forceSearchCall makes it run without the debounce.
                    if (setOfCurrentSearchParamsToTrack.isNotEmptyParams()) {
                        onSearchQueryUpdated(
                            setOfCurrentSearchParamsToTrack,
                            forceSearchCall = true
                        )
                    }
                }
            }) {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }.addDisposable()
    }

    /**
     * Loads another page only while a search with results is showing; the main list is never
     * paged.
     */
    fun onLoadMoreLocations() {
        currentState?.let {
            if (currentState!!.searchQuery.isEmptyParams()) return
            if (currentState?.items.isNullOrEmpty()) return
            // Uses the bottom-bar loading type so the list stays visible while the next page
            // loads.
            onNext(loadingSubject, true, LoadingType.IndeterminateBarBottom)
            searchPaginationModel.onLoadNext(
                LocationsSearchPaginationSource.Params.MainParams(
                    searchQueries = currentState?.searchQuery ?: setOf(),
                    backgroundColor = currentState?.style?.screen?.backgroundColor,
                    itemStyle = currentState?.style?.getLocationItemStyle()
                )
            )
                .composeScheduler(schedulerRx2)
                .subscribe({ items ->
                    currentState?.let { updateState(it.copy(listHasPagination = true, items = items)) }
                    // Hides the same bottom loading type on success and on error alike.
                    onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                }) {
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                }
                .addDisposable()
        }
    }

    /**
     * Keeps currentState and the emitted state in step; every state change in this class goes
     * through here.
     */
    private fun updateState(newState: State) {
        currentState = newState
        stateSubject.onNext(newState)
    }

    /**
     * Merges params into the current query with updateParams instead of replacing it. The new
     * state is published at once, so the input reflects the edit before any search runs.
     */
    fun onSearchQueryUpdated(
        params: Set<FilterParamValue>,
        forceSearchCall: Boolean = false
    ) {
        // Ignored until getMain has produced a state.
        currentState?.let { oldState ->
            val sortValueChanged = LocationParams.locationSortOptionChanged(
                oldState.searchQuery,
                params
            )
            val newState = oldState.copy(
                listHasPagination = false,
                searchQuery = oldState.searchQuery.updateParams(params)
            )
            updateState(newState)
            // A change of the location sort option forces an immediate search. For example,
            // picking a new sort skips the 1500 ms wait that typed text gets.
            searchRelay.accept(
                newState.toSearchParams(
                    forceSearchCall = sortValueChanged || forceSearchCall
                )
            )
        }
    }

    /**
     * The keyboard search action runs the query at once instead of waiting for the debounce.
     */
    fun onSearchFromImeAction(param: Set<FilterParamValue>) {
        onSearchQueryUpdated(param, forceSearchCall = true)
    }

    /**
     * Keeps only the location sort params that parse, if any, and shows the cached main list
     * at once. The cleared query is also pushed to the search pipeline, so a running search is
     * dropped and the same query entered again is searched anew.
     */
    fun clearAllSearchQueries() {
        tracker.sendEvent(LocationsMainAnalyticEvent.TapClearSearch)
        currentState?.let {
            val standardSortSearchParams =
                it.searchQuery.attemptLocationParamsParse()?.paramsForApi
                    ?: setOf()
            updateState(
                it.copy(
                    listHasPagination = false,
                    items = mainLocations,
                    searchQuery = standardSortSearchParams
                )
            )
            searchRelay.accept(currentState!!.toSearchParams())
        }
    }

    /**
     * A search item action is tracked with its own analyticMain event. Otherwise a
     * LocationCommonActionItem gets a generic TapItemAction event, and any other tap is not
     * tracked.
     */
    fun onItemClicked(item: CommonLazyItem, commonAction: CommonAction) {
        if (commonAction is LocationSearchItemAction) {
            tracker.sendEvent(commonAction.analyticMain)
        } else if (item is LocationCommonActionItem) {
            tracker.sendEvent(LocationsMainAnalyticEvent.TapItemAction(item, commonAction))
        }
        // ActionHandler doesn't know custom LocationSearchItemAction implementation and shouldn't
        // Use the inner button action
        val unwrapAction = (commonAction as? LocationSearchItemAction)?.action ?: commonAction
        // Resolved destinations go to navigationSubject; a failure is only logged, so the user
        // stays on this screen.
        actionHandler.getFlowForAction(unwrapAction)
            .composeScheduler(schedulerRx2)
            .subscribe({
                onNext(navigationSubject, it)
            }) {
                Timber.e(it, "Error navigating with item: $item action: $unwrapAction")
            }.addDisposable()
    }

    fun onBottomActionClicked(button: CommonButton, action: CommonAction) {
        // The tap is tracked before the action is resolved, so it is counted even when navigation
        // fails.
        tracker.sendEvent(LocationsMainAnalyticEvent.TapBottomButton(button))
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe({
                onNext(navigationSubject, it)
            }) {
                Timber.e(it, "Error navigating with bottom button: $button action: $action")
            }.addDisposable()
    }

    companion object {
        /**
         * Delay in milliseconds before a typed query is searched.
         */
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
        /**
         * Key used to save onto SavedStateHandle
         */
        const val OUT_STATE_LOCATIONS_PARAMS = "out_state_saved_params"
    }

    /**
     * The background colour comes from the screen style and is null when the style has no screen
     * section.
     */
    private fun State.toSearchParams(forceSearchCall: Boolean = false) =
        SearchParams(searchQuery, style.screen?.backgroundColor, forceSearchCall)
}
