/*
 * Backs a wayfinding selection screen: it loads frequent points and categories for a building,
 * caches them along with the full searchable waypoint list, and filters that list locally as the
 * user types. getFrequentsAndCategories must run first, because it fills the
 * frequents-and-categories list and then starts loading the waypoints that searchWaypoints
 * filters. Each search also pushes its parameters into a relay whose debounced stream only sends
 * an analytics event. Taps go through handleAction, which sends tracking events and pushes
 * navigation flows. Both cached lists are read from and written back to the SavedStateHandle, so a
 * recreated instance can skip the network.
 */
package com.ixlato.lib.wayfinding.ui.select.categories

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.wayfinding.api.WayfindingRepository
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectActivity
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectAnalyticEvent
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingListItemAction
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingSelectListItem
import com.ixlato.lib.wayfinding.ui.select.waypoints.WayfindingWaypointsFragment
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.Scheduler

import kotlinx.parcelize.Parcelize

import timber.log.Timber

import java.util.concurrent.TimeUnit

/**
 * Returns the list of frequently-used wayfinding points and categories.
 *
 * Also handles searching for a given waypoint
 */
class WayfindingCategoriesViewModel(
    private val repository: WayfindingRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker = DhTrackerSingleton,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler
    = getKoin().get(qualifier = IObservableSchedulerRx2.COMP),
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<WayfindingCategoriesViewModel.State>() {

    override var defaultLoadingType: LoadingType = LoadingType.IndeterminateCircleFullContent

    /** Currently-bound state object */
    private var currentState: State? = null

    /** Contains the set of search query parameters */
    private val searchRelay: BehaviorRelay<WayfindingSearchData> = BehaviorRelay.create()

    /** Previously-loaded values for frequents and categories. Can be serialized for process death */
    private var frequentsAndCategories: List<CommonLazyItem> =
        savedStateHandle.get<List<CommonLazyItem>>(OUT_STATE_FREQUENTS_AND_CATEGORIES) ?: emptyList()

    /** Previously-loaded list of searchable locations. Can be serialized for process death */
    private var allWaypoints: List<WayfindingSelectListItem.SearchSelection> =
        savedStateHandle.get<List<WayfindingSelectListItem.SearchSelection>>(OUT_STATE_ALL_WAYPOINTS) ?: emptyList()

    /** Binds the current state object */
    private fun setCurrentState(state: State?) {
        // The stored state is the bound state, so it must be kept in step
        // with every emitted state.
        currentState = state
        // A null state is only stored, never emitted, so observers keep their last state.
        state?.let(stateSubject::onNext)
    }

    /**
     * The filter reads the query carried by each relay emission; an empty query
     * passes nothing. Debouncing means quick typing yields one event: with the default 1500 ms,
     * typing "ca" then "caf" within that window sends only the "caf" parameters.
     */
    init {
        // Emits the current query set at the provided debounce interval
        searchRelay
            .filter { it.query.isNotEmptyParams() }
            .distinctUntilChanged()
            .map { it.query }
            .debounce(searchDelayMilliseconds, TimeUnit.MILLISECONDS, searchDelayDebounceScheduler)
            .composeScheduler(scheduler)
            .subscribe(
                {

                    // Parameters with a null or empty key are given the API query key so the event
                    // carries a named value; keyed parameters pass through unchanged.
                    val query = it.map { fpv ->
                        if (fpv.key.isNullOrEmpty()) {
                            FilterParamString(QUERY_KEY_FOR_API, fpv.value.toString())
                        } else {
                            fpv
                        }
                    }
                    // All we want to do here is dispatch the analytics event
                    tracker.sendEvent(WayfindingSelectAnalyticEvent.CategorySearch(query.toSet()))
                },
                {
                    // Log the error but do nothing else
                    Timber.e(it, "wayfinding categories analytic error")
                })
            .addDisposableKt()
    }

    /**
     * Initial entry point to load data into the ViewModel
     */
    fun getFrequentsAndCategories(buildingId: Int) {
        // An empty list means nothing was loaded or restored yet; a non-empty list from the saved
        // state skips both requests.
        if (frequentsAndCategories.isEmpty()) {
            // Merge the requests for categories and frequents
            // Because we need to wait until both calls are finished to populate this fragment
            Observable
                .zip<List<CommonLazyItem>,
                    List<CommonLazyItem>,
                    List<CommonLazyItem>>(
                    repository.getFrequentsUiList(buildingId),
                    repository.getCategoriesUiList(buildingId),
                    { frequents: List<CommonLazyItem>, categories: List<CommonLazyItem> ->
                        frequents + categories
                    }
                )
                .apply {
                    // This runs while the chain is being built, so loading shows before the
                    // requests are subscribed.
                    onNext(loadingSubject, true)
                }
                // Subscribe on scheduler loading thread
                .compose(scheduler.schedule())
                .subscribe({ da ->
                    frequentsAndCategories = da
                    savedStateHandle.set(OUT_STATE_FREQUENTS_AND_CATEGORIES, frequentsAndCategories)
                    // Do not really care about the result of waypoints here. We just want it done in the background
                    loadAllWaypoints(buildingId)
                    // The waypoint load runs asynchronously, so a search made before it finishes
                    // filters an empty list and shows no results.
                    setCurrentState(State(items = frequentsAndCategories, searchQuery = emptySet()))
                    onNext(loadingSubject, false)
                }, {
                    // If either zipped request fails, zip ends with this error and no state is
                    // bound, so a later call retries both requests.
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false)
                })
                // Track the subscription for disposal
                .let(this::addToDisposables)
        } else {
            // The cached lists are reused and the search query is reset to empty, which also keeps
            // the debounced analytics stream idle.
            setCurrentState(State(items = frequentsAndCategories, searchQuery = emptySet()))
        }
    }

    /** Gathers the complete list of searchable waypoints */
    private fun loadAllWaypoints(buildingId: Int) {
        // Loads only once per cache; if the repository returns an empty list, the next call asks
        // again.
        if (allWaypoints.isEmpty()) {
            repository
                .getSearchItems(buildingId)
                // Subscribe on scheduler thread
                .compose(scheduler.schedule())
                .subscribe({ max ->
                    allWaypoints = max
                    savedStateHandle.set(OUT_STATE_ALL_WAYPOINTS, allWaypoints)
                }, {
                    // A failure leaves allWaypoints empty, so search shows no results until a
                    // later load succeeds.
                    displayError(errorHandler, it)
                })
                .let(this::addToDisposables)
        }
    }

    /**
     * Invoked when the user modified the input for the search query.
     * If the input is empty, returns frequents and categories, if the input is not, filter for the given input
     */
    fun searchWaypoints(queryParams: Set<FilterParamValue>) {
        // Only the first parameter is read, so the set must hold at least one element; a value
        // that is not a FilterParamString, or a null value, counts as empty text.
        val searchText = (queryParams.first() as? FilterParamString)?.value ?: ""

        onNext(loadingSubject, true)

        // For example, "caf" matches a point titled "Café" because the title check ignores case,
        // as does the keyword check.
        val items = if (searchText.isBlank()) {
            frequentsAndCategories
        } else {
            allWaypoints.filter { point ->
                point.text.contains(searchText, true) ||
                        point.keywords.any { keyword -> keyword.contains(searchText, true) }
            }
        }

        // The analytics stream depends on this value; the displayed results are computed
        // synchronously above, not through the relay.
        searchRelay.accept(WayfindingSearchData(query = queryParams))

        // Update the state with the new data
        State(
            items = items,
            searchQuery = queryParams
        ).also {
            stateSubject.onNext(it)
            // Keep the current state in sync with the emitted state
            setCurrentState(it)
        }

        // Filtering is synchronous, so the loading flag is set and cleared within the same call.
        onNext(loadingSubject, false)
    }

    /**
     * Invoked when an action is tapped in the view model
     */
    fun handleAction(buildingId: Int, action: CommonAction) {

        // The three list actions are handled here; any other action is passed to the common action
        // handler.
        when (action) {
            is WayfindingListItemAction.FrequentSelectAction -> {
                tracker.sendEvent(WayfindingSelectAnalyticEvent.TapFrequent(action.text, action.id))

                // Picking a frequent closes the selection flow with the chosen point as the
                // result.
                onNext(
                    navigationSubject,
                    WayfindingSelectActivity.FlowCloseWaypointSelected(WayfindingSelectedResult(action.text, action.id))
                )
            }
            is WayfindingListItemAction.CategorySelectAction -> {
                // The category id is sent as text in the event, while navigation uses the raw id
                // together with the building.
                tracker.sendEvent(WayfindingSelectAnalyticEvent.TapCategory(action.text, action.id.toString()))

                onNext(
                    navigationSubject,
                    WayfindingWaypointsFragment.Flow(buildingId, action.id)
                )
            }
            is WayfindingListItemAction.SearchSelectAction -> {
                // A search result closes the flow like a frequent does, but through a distinct
                // flow type.
                tracker.sendEvent(WayfindingSelectAnalyticEvent.TapPoint(action.text, action.id))

                // Handle the search result navigation
                onNext(
                    navigationSubject,
                    WayfindingSelectActivity.FlowCloseSearchResultSelected(
                        WayfindingSelectedResult(action.text, action.id)
                    )
                )
            }
            else -> {
                // Errors from this lookup go to onErrorToResult instead of displayError, so no
                // error is shown to the user here.
                actionHandler
                    .getFlowForAction(action)
                    .composeScheduler(scheduler)
                    .subscribe(
                        { flow ->
                            onNext(navigationSubject, flow)
                        },
                        { error ->
                            errorHandler.onErrorToResult(error)
                        }
                    ).addDisposableKt()
            }
        }
    }

    /**
     * The lists are written after the base cleanup runs, using the same keys the property
     * initializers read.
     */
    override fun onCleared() {
        super.onCleared()

        // Store the frequents, categories and search data for later use
        savedStateHandle.apply {
            set(OUT_STATE_FREQUENTS_AND_CATEGORIES, frequentsAndCategories)
            set(OUT_STATE_ALL_WAYPOINTS, allWaypoints)
        }
    }

    /**
     * Being a data class gives value equality, so distinctUntilChanged drops a search whose
     * parameter set equals the previous one.
     */
    private data class WayfindingSearchData(
        val query: Set<FilterParamValue>
    )

    /** Declares the save state for this view model */
    @Parcelize
    data class State(
        val items: List<CommonLazyItem>,
        val searchQuery: Set<FilterParamValue>
    ) : Mvvm.State

    companion object {
        /** Default debounce interval for the search input */
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
        /**
         * Keys for the two cached lists in the SavedStateHandle; reads and writes must use the
         * same strings.
         */
        private const val OUT_STATE_FREQUENTS_AND_CATEGORIES = "out_state_frequents_and_categories"
        private const val OUT_STATE_ALL_WAYPOINTS = "out_state_all_waypoints"
        /**
         * Key assigned to search parameters that arrive without a key before they are sent in the
         * analytics event.
         */
        private const val QUERY_KEY_FOR_API = "query"
    }
}
