/*
 * Drives a location category screen: getCategory loads the category style and the first page of
 * locations into a State, and every later query change, clear or load-more request becomes a
 * SearchParams pushed into one relay. The stream built in init drops requests until a State
 * exists, removes duplicates, applies the conditional debounce and then calls makeSearchQuery,
 * which runs the paged search and writes the results back. currentState is the one copy of screen
 * state that all methods share, and updateState keeps it in step with stateSubject. getCategory
 * must run first, because the query and paging methods do nothing while currentState is null.
 */
package com.ixlato.lib.locations.ui.category

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.locations.api.LocationsRepository
import com.ixlato.lib.locations.api.style.LocationMainStyle
import com.ixlato.lib.locations.ui.common.LocationSearchItem
import com.ixlato.lib.locations.ui.common.LocationSearchItemAction
import com.ixlato.lib.locations.ui.common.getLocationItemStyle
import com.ixlato.lib.locations.ui.common.paging.LocationsSearchPaginationModel
import com.ixlato.lib.locations.ui.common.paging.LocationsSearchPaginationSource
import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import timber.log.Timber

/**
 * searchDelayMilliseconds and searchDelayDebounceScheduler are used only while building the relay
 * stream in init, so they are plain parameters, not fields.
 */
class LocationsCategoryViewModel(
    private val repository: LocationsRepository,
    private val searchPaginationModel: LocationsSearchPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler = koin.get(IObservableSchedulerRx2.COMP),
    private val tracker: DhTracker,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<LocationsCategoryViewModel.State>() {

    companion object {

        /**
         * Key under which getCategory looks for a Set of FilterParamValue in the SavedStateHandle,
         * so it can restore a query after the screen is recreated.
         */
        const val OUT_STATE_CATEGORIES_PARAMS = "out_state_categories_params"

        /**
         * Default debounce time, used only for SearchParams whose shouldDebounceSearch is true.
         */
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
    }

    /**
     * Every search request, whether from a query change, a clear or a load-more, enters here; the
     * stream built in init is its only subscriber.
     */
    private val searchRelay: BehaviorRelay<SearchParams> = BehaviorRelay.create()

    /**
     * Set on every getCategory call; makeSearchQuery reads it to add the category to the analytics
     * search event.
     */
    private var categoryParams: LocationCategoryParams? = null
    private var currentState: State? = null
    /**
     * Kept apart from the base class disposables so that a newer search can cancel the running
     * one; onCleared disposes it.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Reset by doFinally when the search completes, fails or is disposed.
     */
    private var searchInProgress: Boolean = false

    init {
        // Requests that arrive before getCategory has produced a State are dropped.
        // distinctUntilChanged compares whole SearchParams, so an identical repeat is ignored,
        // while a change in forceSearchCall or dataSetSize lets it through. shouldDebounceSearch
        // is the selector that decides, for each request, whether the full delay applies.
        searchRelay
                .filter { currentState != null }
                .distinctUntilChanged()
                .debounceWithCondition(
                        debounceCondition = { it.shouldDebounceSearch },
                        debounceDelay = searchDelayMilliseconds,
                        delayOnConditionFalse = 50,
                        scheduler = searchDelayDebounceScheduler
                )
                .doOnNext { onNext(loadingSubject, true) }
                .subscribe(
                        {
                            // makeSearchQuery raises the loading flag again right away, so this
                            // only clears the value set by doOnNext.
                            onNext(loadingSubject, false)
                            makeSearchQuery(it)
                        },
                        {
                            // Errors are only logged; once an error arrives this subscription
                            // ends, and later relay values start no search.
                            Timber.e(it)
                        }
                )
                .addDisposable()
    }

    private fun makeSearchQuery(searchParams: SearchParams) {
        // Only one search runs at a time: a new request cancels the older one, so a slow, stale
        // response cannot overwrite newer results.
        if (searchInProgress) {
            onNext(loadingSubject, false)

            // Disposing runs the old search's doFinally, which sets searchInProgress to false;
            // that is why the flag is set to true only after this block.
            searchDisposable?.dispose()
        }

        searchInProgress = true

        onNext(loadingSubject, true)

        // Category, query and background color come from the request, while the item style is read
        // from currentState at call time.
        searchDisposable = searchPaginationModel.onLoadNext(
                otherParams = LocationsSearchPaginationSource.Params.CategoryParams(
                        categoryParams = searchParams.categoryParams,
                        searchQueries = searchParams.searchQuery,
                        backgroundColor = searchParams.backgroundColor,
                        itemStyle = currentState?.style?.getLocationItemStyle()
                )
        ).composeScheduler(schedulerRx2)
                .doFinally { searchInProgress = false }
                .subscribe(
                        {
                            // The results replace items in the current State, and the chain then
                            // builds the analytics payload from that new State; if there is no
                            // State, it stops without tracking.
                            currentState
                                    ?.let { state ->
                                        state.copy(items = it)
                                                .also {
                                                    updateState(it)
                                                }
                                    }
                                    ?.let {

                                        // Analytics gets the query with location coordinates
                                        // stripped, plus the param from
                                        // categoryParams.toSearchParam() when categoryParams is
                                        // set.
                                        it.searchQuery.attemptToRemoveLocationCoordinates()
                                                .toMutableSet()
                                                .apply {

                                                    categoryParams
                                                            ?.toSearchParam()
                                                            ?.let { param -> add(param) }
                                                }
                                    }
                                    ?.let(LocationsCategoryAnalyticEvent::Search)
                                    ?.let(tracker::sendEvent)
                            onNext(loadingSubject, false)
                        },
                        {
                            // A failed search keeps the previous items; the error is shown through
                            // errorHandler and loading is cleared.
                            displayError(errorHandler, it)
                            onNext(loadingSubject, false)
                        }
                )
    }

    /**
     * Storing params first means later analytics use this category even when a State already
     * exists.
     */
    fun getCategory(params: LocationCategoryParams) {
        categoryParams = params
        // When a State is already loaded, for example when the view subscribes again, it is only
        // re-emitted and nothing is fetched, even if params differ.
        currentState?.also { stateSubject.onNext(it) } ?: run {
            onNext(loadingSubject, true)
            // The style is fetched first because the first page needs its item style and
            // background color; the pair is then built into a State with an empty query.
            repository.getLocationCategoryStyle(params.id)
                    .flatMapSingle { itemStyle ->
                        searchPaginationModel.onLoadNext(
                                otherParams = LocationsSearchPaginationSource.Params.CategoryParams(
                                        categoryParams = params,
                                        backgroundColor = itemStyle.screen?.backgroundColor,
                                        itemStyle = itemStyle.getLocationItemStyle(),
                                        searchQueries = setOf()
                                )
                        ).map { itemStyle to it }
                    }
                    .map { (style, locations) ->
                        State(
                                categoryParams = params,
                                style = style,
                                items = locations,
                                searchQuery = setOf()
                        )
                    }
                    .composeScheduler(schedulerRx2)
                    .subscribe(
                            { state ->
                                updateState(state)

                                // updateState above must run before the restore below, because
                                // onSearchQueryUpdated does nothing while currentState is null.
                                onNext(loadingSubject, false)
                                // Restore search params saved before the screen was recreated
                                if (state.searchQuery.isEmptyParams()) {
                                    // orEmpty turns a missing key into an empty set, which leads
                                    // to no search.
                                    savedStateHandle.get<Set<FilterParamValue>>(OUT_STATE_CATEGORIES_PARAMS)
                                            .orEmpty()
                                            .also {
                                                if (it.isNotEmptyParams()) {
                                                    // forceSearchCall makes the restored query skip the
                                                    // debounce delay.
                                                    onSearchQueryUpdated(
                                                            params = it,
                                                            forceSearchCall = true
                                                    )
                                                }
                                            }
                                }
                            },
                            {
                                // On failure no State is stored, so a later getCategory call
                                // repeats the whole load.
                                displayError(errorHandler, it)
                                onNext(loadingSubject, false)
                            }
                    )
                    .addDisposable()
        }
    }

    /**
     * Every state change goes through here, so currentState, which the other methods read, always
     * matches what the view was last sent.
     */
    private fun updateState(newState: State) {
        currentState = newState
        stateSubject.onNext(newState)
    }

    /**
     * Does nothing until a State exists. updateParams merges the new params into the existing
     * query rather than replacing it, and a sort option change is treated as forced, so it skips
     * the debounce just as forceSearchCall does.
     */
    fun onSearchQueryUpdated(params: Set<FilterParamValue>, forceSearchCall: Boolean = false) {
        currentState?.also { state ->
            val fromSort = LocationParams.locationSortOptionChanged(state.searchQuery, params)
            val newState = state.copy(
                    searchQuery = state.searchQuery
                            .updateParams(params)
            )
            updateState(newState)
            searchRelay.accept(
                    newState.toSearchParams(
                            forceSearchCall = fromSort || forceSearchCall
                    )
            )
        }
    }

    /**
     * The clear event is sent even when no State exists yet.
     */
    fun clearAllSearchQueries() {
        tracker.sendEvent(LocationsCategoryAnalyticEvent.TapClearSearch)
        currentState?.also { state ->
            val fieldsParams = state.style.search?.fields
                    ?.map { it.param.orEmpty() }
                    ?.filter { it.isNotEmpty() }
                    ?: emptyList()
            // items are emptied so that old results are not shown while the forced search for the
            // reduced query runs.
            val newState = state.copy(
                    searchQuery = state
                            .searchQuery
                            .filter { it.key !in fieldsParams }
                            .toSet(),
                    items = emptyList()
            )
            updateState(newState)
            searchRelay.accept(
                    newState.toSearchParams(
                            forceSearchCall = true
                    )
            )
        }
    }

    fun onItemClicked(item: CommonLazyItem, commonAction: CommonAction) {
        // A LocationSearchItemAction sends its analytic category, if it has one, and is unwrapped
        // to its inner action; any other action, or a wrapper whose inner action is null, is
        // passed on as given.
        val actionToUse = (commonAction as? LocationSearchItemAction)
                ?.also { locationAction ->
                    locationAction.analyticCategory?.also {
                        tracker.sendEvent(it)
                    }
                }
                ?.action
                ?: commonAction
        // Each emitted navigation step goes to navigationSubject; failures are only logged.
        actionHandler.getFlowForAction(actionToUse)
                .composeScheduler(schedulerRx2)
                .subscribe(
                        { onNext(navigationSubject, it) },
                        { Timber.e(it, "Error navigating with item: $item action: $actionToUse") }
                )
                .addDisposable()
    }

    fun onBottomActionClicked(button: CommonButton, action: CommonAction) {
        // The tap is tracked before the action is resolved, so it is recorded even if navigation
        // fails.
        tracker.sendEvent(LocationsCategoryAnalyticEvent.TapBottomButton(button))
        actionHandler.getFlowForAction(action)
                .composeScheduler(schedulerRx2)
                .subscribe(
                        { onNext(navigationSubject, it) },
                        { Timber.e(it, "Error navigating with bottom button: $button action: $action") }
                )
                .addDisposable()
    }

    /**
     * The current item count goes into dataSetSize, so each load-more differs from the previous
     * request and passes distinctUntilChanged; a repeat with the same count and query is dropped.
     * forceSearchCall stays false, so a non-empty query is debounced.
     */
    fun onLoadMoreLocations() {
        currentState
                ?.let { it.toSearchParams(dataSetSize = it.items.count()) }
                ?.let(searchRelay::accept)
    }

    override fun onCleared() {
        super.onCleared()

        // searchDisposable is not registered with addDisposable, so it has to be disposed here.
        searchDisposable?.dispose()
    }

    @Parcelize
    data class State(
            val categoryParams: LocationCategoryParams,
            val style: LocationMainStyle,
            val items: List<CommonLazyItem>,
            val searchQuery: Set<FilterParamValue>
    ) : Mvvm.State {

        /**
         * True when no items came back for a query that holds params beyond those of the category
         * itself.
         */
        @IgnoredOnParcel
        val showSearchEmptyState: Boolean
            get() = items.isEmpty() && searchQuery.withoutCategoryParams(categoryParams).isNotEmptyParams()

        /**
         * Shown only when the style defines a bottom section and the query holds nothing but
         * location type params. An empty query also counts, since all() is true on an empty set.
         */
        @IgnoredOnParcel
        val showBottomSection: Boolean
            get() = style.bottom != null && queryIsEmptyLocationParams

        // True when the query holds nothing but location type params
        @IgnoredOnParcel
        val queryIsEmptyLocationParams: Boolean
            get() = searchQuery.all { it.key == "location_type_id" }
    }

    /**
     * forceSearchCall and dataSetSize default to false and null, which is the form used for plain
     * query updates.
     */
    private fun State.toSearchParams(forceSearchCall: Boolean = false, dataSetSize: Int? = null) =
            SearchParams(
                    searchQuery = searchQuery,
                    itemStyle = style.getLocationItemStyle(),
                    backgroundColor = style.screen?.backgroundColor,
                    categoryParams = categoryParams,
                    forceSearchCall = forceSearchCall,
                    dataSetSize = dataSetSize
            )

    /**
     * distinctUntilChanged in the relay stream uses data class equality over all of these fields
     * to drop repeated requests.
     */
    data class SearchParams(
            val categoryParams: LocationCategoryParams,
            val searchQuery: Set<FilterParamValue>,
            val itemStyle: LocationSearchItem.LocationItemStyle?,
            val backgroundColor: CommonColor?,
            val forceSearchCall: Boolean = false,
            val dataSetSize: Int?

    ) {
        // The debounce applies only when the query has params besides the category's own and the
        // request is not forced; a query with only category params, or any forced request, is not
        // debounced.
        val shouldDebounceSearch = searchQuery.withoutCategoryParams(categoryParams)
                .isNotEmptyParams() && !forceSearchCall
    }

}
