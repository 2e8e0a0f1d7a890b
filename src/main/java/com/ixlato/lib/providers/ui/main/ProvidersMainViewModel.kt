/*
 * Runs the providers main screen by turning repository data and user input into a single `State`
 * on `stateSubject`, with loading, errors and navigation sent on the base class subjects.
 * `getMain` builds the first state from the style, specialties and search history, and caches
 * those lists in `specialtiesItems` and `historyItems`. Query, filter and load-more changes become
 * `SearchParams` on `searchRelay`, whose pipeline dedupes, conditionally debounces and then either
 * pages through the API or falls back to a cached list. Every handler does nothing while no state
 * exists, so `getMain` has to succeed first.
 */
package com.ixlato.lib.providers.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.filter.defaultCommonFilterResult
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponseQuery
import com.ixlato.lib.providers.api.responses.ProvidersSpecialtyItem
import com.ixlato.lib.providers.api.style.ProvidersMainStyle
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryItem
import com.ixlato.lib.providers.ui.shared.ProviderFilterClearSearchEvent
import com.ixlato.lib.providers.ui.shared.ProviderSearchItem
import com.ixlato.lib.providers.ui.shared.ProviderSearchItemAction
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import timber.log.Timber

/**
 * When no scheduler is passed, the debounce scheduler is taken from the root Koin scope under the
 * `IObservableSchedulerRx2.COMP` qualifier.
 */
class ProvidersMainViewModel(
    private val repository: ProvidersRepository,
    private val searchPaginationModel: ProvidersMainSearchPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler =
        koin.get<Scheduler>(
            IObservableSchedulerRx2.COMP),
    private val tracker: DhTracker
) : DhBaseViewModel<ProvidersMainViewModel.State>() {
    @Parcelize
    data class State(
        val params: ProvidersMainParams?,
        val style: ProvidersMainStyle,
        val specialtiesIsSelected: Boolean,
        val items: List<CommonLazyItem>,
        val showHistoryHeader: Boolean,
        val allowPagination: Boolean,
        val showFilter: Boolean,
        val searchQueries: Set<FilterParamValue>,
        val filter: CommonFilterResult?
    ) : Mvvm.State {
        @IgnoredOnParcel
        val title = style.screen?.title

        /**
         * For example, a typed query that returns zero items gives true, while no queries with
         * zero items gives false.
         */
        @IgnoredOnParcel
        val showSearchEmptyState
            get() = searchQueries.isNotEmpty() && items.isEmpty()

        /**
         * This is true for the specialty or history lists and false as soon as any
         * `ProviderSearchItem` appears among the items.
         */
        @IgnoredOnParcel
        val showListHeader
            get() = items.isNotEmpty() && items.none { it is ProviderSearchItem }

        /**
         * The bottom section needs a style bottom and no active query params.
         */
        @IgnoredOnParcel
        val showBottomSection
            get() = style.bottom != null && searchQueries.isEmptyParams()
    }

    /**
     * Equality of this data class is what `distinctUntilChanged` compares, so any differing field,
     * including `dataSetSize`, lets an emission through.
     */
    data class SearchParams(
        val searchQueries: Set<FilterParamValue>,
        val filter: CommonFilterResult?,
        val forceSearchCall: Boolean = false,
        val style: ProvidersMainStyle?,
        val dataSetSize: Int?
    ) {
        /**
         * An API call is made when there are query params or selected filters. With both empty,
         * the pipeline shows the cached specialties or history instead.
         */
        val shouldMakeApiSearch =
            searchQueries.isNotEmptyParams() || filter?.selectedFilters?.isNotEmptyParams() == true

        /**
         * `forceSearchCall` and `dataSetSize` are dropped here; only the queries, the filter and
         * the screen's `providerStyle` reach the pagination model.
         */
        fun buildPaginationParams() =
            ProvidersMainSearchPaginationModel.SearchParams(
                searchQuery = searchQueries,
                filters = filter,
                itemStyle = style?.screen?.providerStyle
            )
    }

    /**
     * Carries the results, plus whether to post the search analytic and allow pagination; both
     * flags are true only for API results.
     */
    private class SearchResults(
        val params: SearchParams,
        val items: List<CommonLazyItem>,
        val postAnalytic: Boolean,
        val allowPagination: Boolean
    )

    /**
     * This is null until the first state is emitted, which is why every handler guards on it.
     */
    private val currentState: State? get() = stateSubject.value

    /**
     * These caches are mutated from subscription callbacks and read when switching tabs or when
     * the search is cleared.
     */
    private var specialtiesItems: List<CommonLazyItem> = emptyList()
    private var historyItems: List<CommonLazyItem> = emptyList()
    /**
     * Holds the latest search request; it replays to the pipeline subscribed in `init`.
     */
    private val searchRelay = BehaviorRelay.create<SearchParams>()

    init {
        // Emissions are dropped until a state exists. The debounce condition holds only for
        // unforced requests with query params, so forced, load-more and cleared searches fail it.
        searchRelay
            .filter { currentState != null }
            .distinctUntilChanged()
            .debounceWithCondition(
                debounceCondition = { !it.forceSearchCall && it.searchQueries.isNotEmptyParams() },
                debounceDelay = searchDelayMilliseconds,
                delayOnConditionFalse = 50L,
                scheduler = searchDelayDebounceScheduler
            )
            .doOnNext { loadingSubject.onNext(true) }
            .switchMap { params ->
                if (params.shouldMakeApiSearch) {
                    // Because this runs inside `switchMap`, a newer request disposes any page load
                    // still in flight.
                    searchPaginationModel.onLoadNext(params.buildPaginationParams())
                        .toObservable()
                        .map { items -> SearchResults(params, items, true, true) }
                        .onErrorResumeNext { error: Throwable ->
                            displayError(errorHandler, error)
                            loadingSubject.onNext(false)
                            Observable.empty<SearchResults>()
                        }
                } else {
                    // The cache follows the tab that is selected when the request arrives, and
                    // pagination is turned off for it.
                    val items = if (currentState!!.specialtiesIsSelected) specialtiesItems else historyItems
                    Observable.just(SearchResults(params, items, false, false))
                }
            }
            .composeScheduler(schedulerRx2)
            .subscribe({ results ->
                val newState = currentState?.copy(
                    items = results.items,
                    allowPagination = results.allowPagination
                )
                // Only `items` and `allowPagination` are replaced, so query or filter changes made
                // since the request was sent are kept.
                newState?.let { stateSubject.onNext(it) }
                loadingSubject.onNext(false)

                // Analytics are sent only for API results, with any location coordinates removed
                // from the queries first.
                val removeLocationSet = newState?.searchQueries?.attemptToRemoveLocationCoordinates()
                if (removeLocationSet != null && results.postAnalytic)
                    tracker.sendEvent(ProvidersMainAnalyticEvent.Search(removeLocationSet))
            }, { error ->
                displayError(errorHandler, error)
                // Loading is reset here as well. A failed page load is handled inside switchMap and
                // keeps the search running; only other errors end this subscription.
                loadingSubject.onNext(false)
            })
            .addDisposableKt()
    }

    /**
     * With an existing state, this refreshes history and searches again only if `initialFilter`
     * differs. Otherwise it loads everything from scratch.
     */
    fun getMain(params: ProvidersMainParams?, initialFilter: CommonFilterResult? = null) {
        currentState?.let { currentState ->
            requestHistory()

            // This compares by equality. Re-emitting the same state lets a re-attached view render
            // again without a new request.
            if (currentState.filter == initialFilter) {
                // If filter hasn't changed then don't need to get the state again!
                stateSubject.onNext(currentState)
                return
            }

            // State is available, but filter is different, so update the state and make a search call
            val newState = currentState.copy(filter = initialFilter)
            stateSubject.onNext(newState)
            // The search is forced, skipping the debounce condition, only when queries were
            // already present.
            searchRelay.accept(newState.toSearchParams(currentState.searchQueries.isNotEmpty()))
            return
        }

        // First load: the style is fetched first, because both the history request and the state
        // depend on it.
        loadingSubject.onNext(true)
        repository.getProviderMainStyle()
            .flatMapSingle { style ->
                repository.getSpecialties()
                    .zipWith(repository.getSearchHistory(style)) { specialties, historyItems ->
                        specialtiesItems = specialties
                        this@ProvidersMainViewModel.historyItems = historyItems

                        // Arguments in order: specialties tab selected, specialties as items, the
                        // history header shown if history exists, no pagination, `showFilter`
                        // defaulting to false, empty queries.
                        State(
                            params,
                            style,
                            true,
                            specialties,
                            historyItems.isNotEmpty(),
                            false,
                            style.screen?.showFilter ?: false,
                            setOf(),
                            initialFilter
                        )
                    }
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                stateSubject.onNext(it)
                loadingSubject.onNext(false)
            }, { error ->
                displayError(errorHandler, error)
                loadingSubject.onNext(false)
            })
            .addDisposableKt()
    }

    /**
     * This refreshes the history cache and the header flag. It replaces the items with history
     * only when the history tab is active and no queries are present; otherwise the current items
     * stay.
     */
    private fun requestHistory() {
        loadingSubject.onNext(true)
        repository.getSearchHistory(currentState?.style)
            .composeScheduler(schedulerRx2)
            .subscribe({
                historyItems = it
                currentState?.let { currentState ->
                    stateSubject.onNext(currentState.copy(
                        showHistoryHeader = it.isNotEmpty(),
                        items = if (currentState.specialtiesIsSelected
                            || currentState.searchQueries.isNotEmptyParams()
                        ) {
                            currentState.items
                        } else it
                    ))
                }
                loadingSubject.onNext(false)
            }, { error ->
                displayError(errorHandler, error)
                loadingSubject.onNext(false)
            })
            .addDisposableKt()
    }

    /**
     * The new params are merged into the existing set by `updateParams` rather than replacing it.
     * A change of location sort option forces an immediate search.
     */
    fun onSearchQueryUpdated(params: Set<FilterParamValue>, forceSearchCall: Boolean = false) {
        currentState?.let { currentState ->
            val hasLocationChanged =
                LocationParams.locationSortOptionChanged(currentState.searchQueries, params)

            val newState = currentState.copy(searchQueries = currentState.searchQueries
                .updateParams(params))

            stateSubject.onNext(newState)
            searchRelay.accept(newState.toSearchParams(forceSearchCall || hasLocationChanged))
        }
    }

    /**
     * Keyboard submission always searches at once. The entered param is saved to history only if
     * it has a value and is not a blank string.
     */
    fun onSearchQueryFromIme(paramFromIme: FilterParamValue, allParams: Set<FilterParamValue>) {
        onSearchQueryUpdated(allParams, forceSearchCall = true)
        if (paramFromIme.value == null || (paramFromIme as? FilterParamString)?.value?.isBlank() == true)
            return

        // The save completes first, and then the history is read again, so the cache includes the
        // new entry. The visible state is not updated here.
        repository.onHistorySearch(paramFromIme)
            .toSingleDefault<Boolean>(true)
            .flatMap { repository.getSearchHistory(currentState?.style) }
            .map { newHistoryItems ->
                historyItems = newHistoryItems
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                Timber.d("Successfully saved history search $paramFromIme")
            }, { e ->
                Timber.e(e)
            })
            .addDisposableKt()
    }

    /**
     * If location params can be parsed, their API params are kept; otherwise the queries become
     * empty. No search is sent to the relay here.
     */
    fun clearAllSearchQueries() {
        tracker.sendEvent(ProvidersMainAnalyticEvent.TapClearSearch)
        currentState?.let { currentState ->
            val newState = currentState.copy(
                searchQueries = currentState.searchQueries.attemptLocationParamsParse()?.paramsForApi ?: setOf())
            stateSubject.onNext(newState)
        }
    }

    /**
     * This also resets the filter to the default and sends an unforced search. That search shows
     * the cached list when nothing remains to query.
     */
    fun onEmptyStateClearSearchClicked() {
        tracker.sendEvent(ProvidersMainAnalyticEvent.TapClearSearch)
        currentState?.let { currentState ->
            val newState = currentState.copy(
                searchQueries = currentState.searchQueries.attemptLocationParamsParse()?.paramsForApi ?: setOf(),
                filter = defaultCommonFilterResult
            )
            // The bus event tells other listeners, such as the filter UI, that the search was
            // cleared.
            Rx2Bus.getInstance().post(ProviderFilterClearSearchEvent)
            stateSubject.onNext(newState)
            searchRelay.accept(newState.toSearchParams())
        }
    }

    /**
     * Tracking is chosen by item type, with provider search items using their action's own
     * analytic. Specialties are saved to history before navigating, and history items run their
     * query again.
     */
    fun onItemClicked(item: CommonLazyItem, commonAction: CommonAction) {
        // Send tracking
        when (item) {
            is ProvidersSpecialtyItem ->
                tracker.sendEvent(ProvidersMainAnalyticEvent.TapItemSpecialty(item.id ?: "", item.name))
            is ProviderSearchHistoryItem ->
                tracker.sendEvent(ProvidersMainAnalyticEvent.TapItemHistory(item))
            else -> (commonAction as? ProviderSearchItemAction)?.let { providerSearchItemAction ->
                tracker.sendEvent(providerSearchItemAction.analyticMain)
            }
        }

        // Place on history or navigate
        if (item is ProvidersSpecialtyItem) {
            // Navigation waits until the specialty is saved and the history is reloaded, because
            // `zipWith` emits only after both sides succeed.
            val actionFlow = repository.onHistorySpecialtySelection(item.id)
                .toSingleDefault<Boolean>(true)
                .flatMap { repository.getSearchHistory(currentState?.style) }
                .zipWith(actionHandler.getFlowForAction(commonAction)) { newHistoryItems, flow ->
                    historyItems = newHistoryItems
                    flow
                }
            handleFlow(actionFlow)
        } else if (item is ProviderSearchHistoryItem
            && commonAction is ProviderHistoryResponseQuery.HistoryQueryAction
        ) {
            // Update search queries and trigger search
            commonAction.searchQuery?.let { searchParam ->
                onSearchQueryUpdated(setOf(searchParam), true)
            }
        } else {
            // A `ProviderSearchItemAction` is unwrapped to its inner action when it has one; any
            // other action is passed to the handler as is.
            val providerAction = commonAction as? ProviderSearchItemAction
            val action = providerAction?.action ?: commonAction
            val actionFlow = actionHandler.getFlowForAction(action)
            handleFlow(actionFlow)
        }
    }

    /**
     * Navigation errors are only logged, so the screen state is left unchanged.
     */
    private fun handleFlow(flowSingle: Single<Mvvm.Flow>): Boolean =
        flowSingle.composeScheduler(schedulerRx2)
            .subscribe({ flow ->
                navigationSubject.onNext(flow)
            }, { e ->
                Timber.e(e, "Error navigating with item")
            })
            .addDisposableKt()

    /**
     * Switching to a tab restores its cached list. Tapping the tab that is already selected does
     * nothing, including tracking.
     */
    fun onSpecialtiesHeaderClicked() {
        currentState?.let { currentState ->
            if (!currentState.specialtiesIsSelected) {
                tracker.sendEvent(ProvidersMainAnalyticEvent.TapHeaderSpecialty)
                val newState = currentState.copy(
                    specialtiesIsSelected = true,
                    items = specialtiesItems
                )
                stateSubject.onNext(newState)
            }
        }
    }

    fun onHistoryHeaderClicked() {
        currentState?.let { currentState ->
            if (currentState.specialtiesIsSelected) {
                tracker.sendEvent(ProvidersMainAnalyticEvent.TapHeaderHistory)
                val newState = currentState.copy(
                    specialtiesIsSelected = false,
                    items = historyItems
                )
                stateSubject.onNext(newState)
            }
        }
    }

    /**
     * The request is forced so that it skips the debounce. The current item count goes into
     * `dataSetSize`, so requests at different counts, for example 20 and then 40, pass the dedupe.
     */
    fun onLoadMore() {
        currentState?.let { currentState ->
            val params = currentState.toSearchParams(
                forceSearchCall = true,
                dataSetSize = currentState.items.size)
            params?.let(searchRelay::accept)
        }
    }

    /**
     * Tracking is sent before the flow is resolved, so it is recorded even when navigation fails.
     */
    fun onBottomActionClicked(button: CommonButton, action: CommonAction) {
        tracker.sendEvent(ProvidersMainAnalyticEvent.TapBottomButton(button))
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe({
                navigationSubject.onNext(it)
            }, { error ->
                Timber.e(error, "Error navigating with bottom button: $button action: $action")
            })
            .addDisposableKt()
    }

    /**
     * This builds the relay request from the state's current queries, filter and style; by default
     * it is not forced and has no data-set size.
     */
    private fun State.toSearchParams(
        forceSearchCall: Boolean = false,
        dataSetSize: Int? = null
    ) = SearchParams(
        searchQueries = searchQueries,
        filter = filter,
        forceSearchCall = forceSearchCall,
        style = style,
        dataSetSize = dataSetSize
    )

    companion object {
        // This is the default debounce window for typed queries.
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 500L
    }
}
