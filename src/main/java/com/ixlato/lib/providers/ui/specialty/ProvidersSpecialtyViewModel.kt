/*
 * Keeps one State for a provider specialty screen and runs every provider search through a single
 * relay. Public handlers change the State through stateSubject and push a SearchParams snapshot
 * into searchRelay. The pipeline built in init drops snapshots until a State exists, skips equal
 * ones, debounces typed queries, marks a search as running, loads items from the pagination model,
 * then writes them back and sends a search analytics event. getSpecialtyProviders must run first,
 * because it creates the State that all other handlers copy. Every subscription is added to the
 * base class's disposables.
 */
package com.ixlato.lib.providers.ui.specialty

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
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.providers.api.style.ProvidersMainStyle
import com.ixlato.lib.providers.ui.shared.ProviderFilterClearSearchEvent
import com.ixlato.lib.providers.ui.shared.ProviderSearchItemAction
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.parcelize.Parcelize
import timber.log.Timber

/**
 * searchDelayMilliseconds and searchDelayDebounceScheduler are used only by the debounce step in
 * init.
 */
class ProvidersSpecialtyViewModel(
    private val repository: ProvidersRepository,
    private val paginationModel: ProvidersSpecialtySearchPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler = koin.get<Scheduler>(qualifier = IObservableSchedulerRx2.COMP),
    private val tracker: DhTracker
): DhBaseViewModel<ProvidersSpecialtyViewModel.State>() {

    /**
     * Holds the latest search request; getSpecialtyProviders, onSearchQueryUpdated,
     * onEmptyStateClearSearchClicked and onLoadMore all feed it.
     */
    private val searchRelay = BehaviorRelay.create<SearchParams>()

    init {
        // distinctUntilChanged relies on SearchParams data-class equality, so a request equal to
        // the previous one, flags and dataSetSize included, is dropped. The condition handed to
        // debounceWithCondition matches requests that are not forced and have non-empty queries,
        // so forced and empty requests are not subject to searchDelayMilliseconds.
        searchRelay
            .filter { getCurrentState() != null }
            .distinctUntilChanged()
            .debounceWithCondition(
                { !it.forceSearchCall && it.searchQueries.isNotEmptyParams() },
                searchDelayMilliseconds,
                50L,
                searchDelayDebounceScheduler
            )
            // The debounce emits on its own scheduler; the state is copied and published on the
            // main thread, as every other update is, so a stale copy can't replace newer queries.
            .observeOn(schedulerRx2.observeOnScheduler)
            .doOnNext {
                // Setting searchInFlight keeps showSearchEmptyState false while the request runs.
                this.getCurrentState()
                    ?.copy(searchInFlight = true)
                    ?.let { newState ->

                        stateSubject.onNext(newState)
                    }
            }
            .switchMap { searchParams ->

                paginationModel
                    .onLoadNext(searchParams.buildPaginationParams())
                    .toObservable()
                    .map { SearchResults(items = it) }
                    .composeScheduler(schedulerRx2)
                    .doOnError { onSearchFailed(it) }
                    .onErrorResumeNext(Observable.empty<SearchResults>())
            }
            .composeScheduler(schedulerRx2)
            .subscribe(
                { searchResults ->

                    val newState = getCurrentState()
                        ?.copy(
                            items = searchResults.items,
                            searchInFlight = false
                        )
                    // Replaces the item list with the pagination model's result rather than
                    // appending to it. switchMap drops a pending load when a newer request
                    // arrives, so results from an older query never land here.
                    newState?.let { stateSubject.onNext(it) }

                    loadingSubject.onNext(false)

                    // Builds the analytics payload from the published State: location coordinates
                    // are removed from the queries, then the specialty params' API value is added.
                    // If attemptToRemoveLocationCoordinates returns null, no event is sent.
                    newState?.apply {
                        searchQueries
                            .attemptToRemoveLocationCoordinates()
                            ?.toMutableSet()
                            ?.apply {
                                add(params.toApiParamValue())
                            }
                            ?.apply {
                                tracker.sendEvent(ProvidersSpecialtyAnalyticEvent.Search(this))
                            }
                    }
                },
                {
                    // On failure the previous items stay in place, and only the loading and
                    // in-flight flags are cleared.
                    onSearchFailed(it)
                }
            )
            .let { addDisposableKt(it) }
    }

    /**
     * Null until getSpecialtyProviders has published the first State.
     */
    private fun getCurrentState(): State? = stateSubject.value

    private fun onSearchFailed(error: Throwable) {
        errorHandler.displayError(error)
        loadingSubject.onNext(false)

        getCurrentState()
            ?.copy(searchInFlight = false)
            ?.let { stateSubject.onNext(it) }
    }

    /**
     * Creates the State on the first call, and on later calls reuses it. A later call with an
     * equal filter only re-emits the State, which triggers no search. A different filter is copied
     * in and searched at once. dataSetSize -1 is not passed to the pagination params and takes
     * part only in SearchParams equality.
     */
    fun getSpecialtyProviders(
        params: ProviderSpecialtyParams,
        initialFilter: CommonFilterResult? = null
    ) {
        val state = getCurrentState()
        if (state != null) {
            if (state.filter == initialFilter) {

                stateSubject.onNext(state)
            } else {

                getCurrentState()
                    ?.copy(filter = initialFilter)
                    ?.let { stateSubject.onNext(it); searchRelay.accept(it.toSearchParams(forceSearchCall = true, dataSetSize = -1)) }
            }
            return
        }

        loadingSubject.onNext(true)
        // Only the style is loaded here; items start empty and searchInFlight starts true, so the
        // empty state stays hidden until the first search completes.
        repository
            .getProviderMainStyle()
            .map { style ->
                State(
                    params = params,
                    style = style,
                    items = listOf(),
                    searchQueries = setOf(),
                    showFilter = style.screen?.showFilter ?: false,
                    filter = initialFilter,
                    searchInFlight = true
                )
            }
            .composeScheduler(schedulerRx2)
            .subscribe(
                {

                    stateSubject.onNext(it)

                    loadingSubject.onNext(false)

                    // Forced, so the first search skips the debounce.
                    searchRelay.accept(it.toSearchParams(forceSearchCall = true, dataSetSize = -1))
                },
                {
                    errorHandler.displayError(it)
                    loadingSubject.onNext(false)
                }
            )
            .let { addDisposableKt(it) }
    }

    /**
     * Merges params into the current queries with updateParams. The search is forced, and so not
     * debounced, when LocationParams reports that the location sort option changed, or when the
     * caller asks for it. Does nothing before a State exists.
     */
    fun onSearchQueryUpdated(params: Set<FilterParamValue>, forceSearchCall: Boolean = false) {

        loadingSubject.onNext(false)

        getCurrentState()
            ?.apply {
                val locationSortOptionChanged = LocationParams.locationSortOptionChanged(searchQueries, params)

                val newState = copy(
                    searchQueries = searchQueries.updateParams(params)
                )
                stateSubject.onNext(newState)
                searchRelay.accept(newState.toSearchParams(forceSearchCall = locationSortOptionChanged || forceSearchCall))
            }
    }

    /**
     * Searches immediately with all params, then saves paramFromIme to history. A null value is
     * not saved. A string parameter is skipped when blank, while non-string values are saved as
     * they are.
     */
    fun onSearchQueryFromIme(paramFromIme: FilterParamValue, allParams: Set<FilterParamValue>) {

        loadingSubject.onNext(false)

        onSearchQueryUpdated(params = allParams, forceSearchCall = true)

        if(paramFromIme.value != null) {
            // Blank text queries are not saved to the search history
            if((paramFromIme as? FilterParamString)?.value?.isBlank() == true) return

            repository
                .onHistorySearch(paramFromIme)
                .toSingleDefault(true)
                .composeScheduler(schedulerRx2)
                .subscribe({
                    Timber.d("Successfully saved history search $paramFromIme")
                }, {
                    Timber.e(it)
                })
                .let { addDisposableKt(it) }
        }
    }

    /**
     * Keeps only the location parameters meant for the API, or none, and resets the filter to
     * defaultCommonFilterResult. It posts ProviderFilterClearSearchEvent on the bus before
     * publishing, then searches unforced, so the search is debounced when location parameters
     * remain.
     */
    fun onEmptyStateClearSearchClicked() {

        loadingSubject.onNext(false)

        tracker.sendEvent(ProvidersSpecialtyAnalyticEvent.TapClearSearch)

        getCurrentState()
            ?.let {
                it.copy(
                    searchQueries = it.searchQueries.attemptLocationParamsParse()?.paramsForApi ?: setOf(),
                    filter = defaultCommonFilterResult
                )
            }
            ?.apply {
                Rx2Bus.getInstance().post(ProviderFilterClearSearchEvent)

                stateSubject.onNext(this); searchRelay.accept(this.toSearchParams())
            }
    }

    fun onItemClicked(item: CommonLazyItem, commonAction: CommonAction) {

        // ProviderSearchItemAction carries its own analytic event and a wrapped action. The event
        // is sent, and the wrapped action is what gets navigated. Any other action is used as it
        // is.
        val isSearchItemAction = commonAction is ProviderSearchItemAction
        if(isSearchItemAction) {
            tracker.sendEvent((commonAction as ProviderSearchItemAction).analyticSpecialty)
        }

        val action = (commonAction as? ProviderSearchItemAction)?.action ?: commonAction
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe(
                { navigationSubject.onNext(it) },
                {
                    Timber.e(
                        it,
                        "Error navigating with item: $item action: $commonAction"
                    )
                }
            )
            .let { addDisposableKt(it) }
    }

    /**
     * The tap is tracked before navigation starts; navigation errors are only logged.
     */
    fun onBottomActionClicked(button: CommonButton, action: CommonAction) {
        tracker.sendEvent(ProvidersSpecialtyAnalyticEvent.TapBottomButton(button))

        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe(
                { navigationSubject.onNext(it) },
                {
                    Timber.e(
                        it,
                        "Error navigating with bottom button: $button action: $action"
                    )
                }
            )
            .let { addDisposableKt(it) }
    }

    /**
     * Passing the current item count as dataSetSize makes the request differ from the previous
     * one, so distinctUntilChanged lets it through. Repeated calls at the same count collapse into
     * one. Forcing it skips the debounce.
     */
    fun onLoadMore() {
        getCurrentState()
            ?.let {

                val dataSetSize = getCurrentState()!!.items.size
                val searchParams = it.toSearchParams(forceSearchCall = true, dataSetSize = dataSetSize)
                if(searchParams != null) {
                    searchRelay.accept(searchParams)
                }

            }
    }

    /**
     * Unlike the item and bottom-button handlers, navigation errors here go to
     * errorHandler.onErrorToResult instead of the log.
     */
    fun onActionClicked(action: CommonAction) {

        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe(
                { navigationSubject.onNext(it) },
                errorHandler::onErrorToResult
            )
            .let { addDisposableKt(it) }

    }

    /**
     * Takes a snapshot of the State; with the defaults, the request is unforced and dataSetSize is
     * null.
     */
    private fun State.toSearchParams(
        forceSearchCall: Boolean = false,
        dataSetSize: Int? = null
    ): SearchParams = SearchParams(
        searchQueries, filter, params, forceSearchCall, style, dataSetSize
    )

    /**
     * forceSearchCall and dataSetSize affect only the debounce and equality. buildPaginationParams
     * leaves them out and passes the provider style from the screen section, or null.
     */
    private data class SearchParams(
        val searchQueries: Set<FilterParamValue>,
        val filter: CommonFilterResult?,
        val specialtyParams: ProviderSpecialtyParams,
        val forceSearchCall: Boolean = false,
        val style: ProvidersMainStyle?,
        val dataSetSize: Int?,
    ) {

        fun buildPaginationParams() =
            ProvidersSpecialtySearchPaginationModel.SearchParams(
                specialtyParams, searchQueries, filter, style?.screen?.providerStyle
            )

    }

    private class SearchResults(
        val items: List<CommonLazyItem>
    )

    /**
     * Parcelable screen state. searchInFlight is private and is read only by showSearchEmptyState.
     */
    @Parcelize
    data class State(
        val params: ProviderSpecialtyParams,
        val style: ProvidersMainStyle,
        val items: List<CommonLazyItem>,
        val searchQueries: Set<FilterParamValue>,
        val showFilter: Boolean,
        val filter: CommonFilterResult?,
        private val searchInFlight: Boolean
    ): Mvvm.State {

        /**
         * True only when there are no items, no search is running, and either some query is set or
         * the filter has selected filters. For example, empty items, no search running, no queries
         * and a filter with an empty selection give false.
         */
        val showSearchEmptyState: Boolean
            get() {

                return if(items.isEmpty() && !searchInFlight) {
                    if(searchQueries.isNotEmpty()) return true

                    filter?.selectedFilters
                        ?.apply {
                            if(isNotEmpty()) return true
                        }

                    false
                } else {
                    false
                }
            }

        /**
         * Needs a bottom style and queries holding only provider_type_id keys. An empty query set
         * passes, because all is true on an empty set.
         */
        val showBottomSection: Boolean
            get() {
                return style.bottom != null && queryIsEmptyProviderParams
            }

        val queryIsEmptyProviderParams: Boolean
            get() = searchQueries.all { it.key == "provider_type_id" }

    }

    companion object {
        /**
         * Debounce delay applied to unforced searches with non-empty queries.
         */
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 500L
    }
}
