/*
 * Runs a debounced place search and writes its progress and results into the view model's state.
 * Search params pushed into a subject pass a chain of steps. They are dropped until the state says
 * setup is done, repeats are removed, and they are debounced. Each value that gets through sets
 * the loading flag. It is then either turned into an empty result or sent to the repository. Each
 * finished result is sent to analytics and merged into state. The same class loads the map data,
 * routes the screen's actions and selections, reacts to map icons and holds the screen's State.
 */
package com.ixlato.lib.gozio.ui.main

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.goziohealth.ips.GZMLocation
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.GozioActions.GozioHistoryItemClick
import com.ixlato.lib.gozio.GozioActions.GozioMainDetailNavigationClick
import com.ixlato.lib.gozio.GozioActions.GozioSearchItemClick
import com.ixlato.lib.gozio.GozioActions.LaunchWayfinding
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.analytics.clickActionItemOnDetailView
import com.ixlato.lib.gozio.analytics.launchWayfinding
import com.ixlato.lib.gozio.analytics.tapCenterOnMeIcon
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.api.GozioSortOrder
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.rxbus.GozioSdkCenterOnMe
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.filters.GozioFiltersActivity
import com.ixlato.lib.gozio.ui.floors.FloorSelectionFragment
import com.ixlato.lib.gozio.ui.floors.MapBuilding
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.gozio.ui.main.GozioViewType.Indoor
import com.ixlato.lib.gozio.ui.main.GozioViewType.Outdoor
import com.ixlato.lib.gozio.ui.main.GozioViewType.Uninitialized
import com.ixlato.lib.gozio.ui.outdoor.OutdoorMapViewDefaults
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIcon
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconType
import com.ixlato.lib.gozio.ui.sharedcompose.search.toDisplay
import com.ixlato.lib.shared.gozio.GozioHistory
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingFragment
import com.ixlato.lib.milton.common.debug.DebugProvider
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.shared.gozio.GozioSharedAnalyticManager
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.functions.Action
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.parcelize.parcelableCreator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class GozioMainViewModel(
  private val repository: GozioRepository,
  private val sharedRepository: GozioSharedRepository,
  private val analyticsManager: GozioSharedAnalyticManager,
  private val errorHandler: Mvvm.ErrorHandler,
  private val uiObservableExecutor: IObservableSchedulerRx2,
  private val commonActionHandler: CommonActionHandler,
  private val backgroundObservableExecutor: Scheduler,
  private val serializationSchedulerRx: Scheduler,
  private val longRunningMethodsSchedulerRx: IObservableSchedulerRx2,
  private val moshi: Moshi,
  searchDelayMillis: Long = DEFAULT_SEARCH_DEBOUNCE_MILLIS,
  private val uninitializedTimerMillis: Long = DEFAULT_DELAY_MILLIS_UNTIL_DEFAULT_MAP_TYPE,
  private val tracker: DhTracker = DhTrackerSingleton,
  private val debugProvider: DebugProvider,
  state: State? = null,
) : DhBaseViewModel<GozioMainViewModel.State>() {

  init {
    // Starts from the state handed in, or from State.EMPTY.
    stateSubject.onNext(state ?: State.EMPTY)
  }

  private fun postToStateSubject(state: State) = stateSubject.onNext(state)

  @JvmName("postStateToSubject")
  private fun State.postToStateSubject() = stateSubject.onNext(this)


  /**
   * Feeds the search pipeline; values emitted before setup are discarded by the filter, not
   * buffered.
   */
  private val searchSubject = PublishSubject.create<SearchParams>()
  /**
   * Written for every notification in the pipeline and compared against each finished result to
   * decide the loading flag.
   */
  private var lastSearchParams: SearchParams? = null
  private var uninitializedJob: CompletableJob? = null

  init {
    // Reads the state when each value is emitted, so setup status is checked per search.
    val hasBeenSetUp = { _ : SearchParams ->
      currentState.hasBeenSetUp
    }
    val searchParamsObservable = searchSubject.filter(hasBeenSetUp)
        .distinctUntilChanged()
        .debounceWithCondition(
            debounceCondition = { it.shouldDebounce },
            debounceDelay = searchDelayMillis,
            scheduler = backgroundObservableExecutor
        )
        .composeScheduler(uiObservableExecutor)
        .doOnEach {
          // Rx2 notifications carry no value on completion or error, so this becomes null then.
          lastSearchParams = it.value
          postToStateSubject(
              currentState.copy(
                  searchLoading = true
              )
          )
        }

    val searchResultsObservable = searchParamsObservable
        .switchMap { searchParams ->
          val currentViewType = currentState.currentViewType
          // Empty params skip the repository and complete at once with an empty list.
          if (searchParams.isEmpty) {
            return@switchMap Observable.just(
                CompletedSearchParams(
                    emptyList(),
                    currentViewType,
                    searchParams
                )
            )
          } else {
            return@switchMap repository.searchGozioPlaces(
                searchParams,
                currentState.style,
                currentState.userGZMLocation
            )
                .composeScheduler(uiObservableExecutor)
                .toObservable()
                .map { CompletedSearchParams(it, currentViewType, searchParams) }
                .doOnError {
                  Timber.e(it)
                  postToStateSubject(
                      currentState.copy(
                          searchLoading = false
                      )
                  )
                }
                .onErrorResumeNext(Observable.empty<CompletedSearchParams>())

          }
        }
    // switchMap drops an older search once a newer one starts.
    val disposable = searchResultsObservable.subscribe({
      tracker.sendEvent(GozioAnalyticEvents.Search(it.originalSearchParams.selectedSuggestedSearch?.text ?: "",
          it.originalSearchParams.selectedFilters, it.originalSearchParams.searchQuery))
      // With params A then B, A's result arrives when this holds B, so showLoading stays true
      // until B's result lands.
      val isSameParams = it.originalSearchParams == lastSearchParams
      postToStateSubject(
          currentState.copyInCompletedSearchParams(it)
              .copy(
                  searchLoading = !isSameParams
              )
      )
    }, {
      // Errors are logged and the loading flag is cleared.
      Timber.e(it)
      postToStateSubject(
          currentState.copy(
              searchLoading = false
          )
      )
    })
    // Keeps the subscription tied to the view model's lifetime.
    addDisposableKt(disposable)
  }

  /**
   * Falls back to State.EMPTY when no state has been posted yet.
   */
  private val currentState: State get() = (stateSubject.value ?: State.EMPTY).copy()



    /**
     * Each call adds new subscriptions alongside any existing ones; debugPcapData reaches the
     * state only together with a freshly fetched style, so it is dropped when a style already
     * exists.
     */
    fun getGozioState(debugPcapData: DebugPcapData?) {

        val style = currentState.style

        // get a style if we don't already have one
        if (style == null) {
            val popularObservable = repository.getGozioStyle().composeScheduler(uiObservableExecutor)
            addDisposableKt(popularObservable.subscribe({
                currentState.copy(style = it, debugPcapData = debugPcapData).postToStateSubject()
                getMapData(it)
            }, { displayError(errorHandler, it) }))
        }

        // update from data
        onNext(loadingSubject, true)
        // The update runs on serializationSchedulerRx, and on success reloads map data only when a
        // style is already present; otherwise getMapData runs later, when the style fetch
        // delivers.
        val updateObservable = repository.updateIfNeeded(serializationSchedulerRx).composeScheduler(longRunningMethodsSchedulerRx)
            .doOnSuccess {
                val currentStyle = currentState.style
                if (currentStyle != null) {
                    getMapData(currentStyle)
                }
            }

        addDisposableKt(updateObservable.subscribe({
            onNext(loadingSubject, false)
            // gozioStateUpdate runs in a coroutine on viewModelScope, so it stops when the view
            // model is cleared.
            viewModelScope.launch {
                startUnitializedTimer()
            }
            // Error results raise a toast only on debug builds; on other builds they end silently
            // after loading is cleared.
            if (debugProvider.isDebugBuild && it is GozioRepository.GozioResult.Error) {
                onNext(
                    alertSubject,
                    Alert.ToastMessage(it.cumulativeErrorMessage, 1)
                )
            }
        }, {
            displayError(errorHandler, it)
            onNext(loadingSubject, false)
        }))

        val filtersObservable = repository.getGozioFilters()
            .composeScheduler(uiObservableExecutor)
        addDisposableKt(filtersObservable.subscribe({
            currentState.copy(filters = it).postToStateSubject()
        }, { }))

        // recent searches follow the current style and the stored search history
        val stateFlow = stateSubject.asFlow()
        // Only style changes pass, so posting filterKeys or recentSearches re-emits an equal style
        // that distinctUntilChanged drops, which keeps the onEach below from looping on its own
        // posts.
        val distinctStateFlow = stateFlow.filter { it.style != null }
            .map { it.style }.filterNotNull().distinctUntilChanged()
        // combine emits only after both a style and a history list have arrived; the style value
        // is ignored and only makes the current history be posted again when it changes.
        val combinedFlow = combine(distinctStateFlow, repository.getSearchHistory().distinctUntilChanged()) { style: GozioStyle, history: List<GozioHistory> ->
            return@combine history.map { it.toDisplay(style) }
        }.onEach {
            currentState.copy(historyItems = it).postToStateSubject()
        }
        combinedFlow.launchIn(viewModelScope)

        // keep only suggested searches of enabled categories with a complete location
        sharedRepository.poiCategoryListFlow().distinctUntilChanged()
            .combine(distinctStateFlow.distinctUntilChanged()) { filters: List<String>,
                                                                  style: GozioStyle ->
            val validIndoor = style.indoor?.suggestedSearchList?.filter { search ->
                filters.contains(search.category) && search.isValid()
            } ?: listOf()
            val validOutdoor = style.outdoor?.suggestedSearchList?.filter { search ->
                filters.contains(search.category) && search.isValid()
            } ?: listOf()

            // Posting this filtered style makes distinctStateFlow emit again, and filtering an
            // already filtered list yields an equal style, so the second pass is dropped and the
            // cycle stops.
            val copy = style.copy(
                indoor = style.indoor?.copy(suggestedSearchList = validIndoor),
                outdoor = style.outdoor?.copy(suggestedSearchList = validOutdoor)
            )
            stateSubject.onNext(currentState.copy(style = copy))
        }.launchIn(viewModelScope)

        val gozioSdkCenterOnMeObservable = Rx2Bus.getInstance().register(GozioSdkCenterOnMe::class.java)

        val filteredObservable =
            gozioSdkCenterOnMeObservable.filter { currentState.currentViewType == GozioViewType.Indoor }

        // flatMap lets lookups from overlapping events run at once, so results are applied in
        // completion order.
        val indoorDataObservable = filteredObservable.flatMap {
            repository.getGozioIndoorData(it.userLocation).toObservable()
                .doOnError { e -> Timber.e(e) }
                .onErrorResumeNext(Observable.empty())
        }.composeScheduler(uiObservableExecutor)

        addDisposableKt(indoorDataObservable.subscribe({
            // A result with a null item keeps the indoor data already in the state.
            currentState
                .copy(indoorData = it.item ?: currentState.indoorData)
                .postToStateSubject()
        }, { }))
    }

    @CheckReturnValue
    private fun getMapData(style: GozioStyle) {
        val indoorDataObservable = repository.getDefaultGozioIndoorData(style).composeScheduler(uiObservableExecutor)
        addDisposableKt(indoorDataObservable.subscribe({ optional ->
            // keep indoor data that is already loaded
            val data = if (currentState.indoorData == null) optional.item else currentState.indoorData
            currentState.copy(indoorData = data).postToStateSubject()
        }, { }))

        val nearbyPOIsObservable = repository.getMapPOIs(style).composeScheduler(uiObservableExecutor)
        addDisposableKt(nearbyPOIsObservable.subscribe({ mapPOIs ->
            val state = currentState
            // outdoorData is replaced whole, pairing the POIs with the defaults of the style
            // passed in, not of the current state.
            state.copy(outdoorData = State.OutdoorData(mapPOIs, style.defaults)).postToStateSubject()
        }, { }))
    }





    // Once the timer runs out while still uninitialized, switches to the indoor view
    // when the user is on site and to the outdoor view otherwise.
    private suspend fun startUnitializedTimer() {
        // A call made while an earlier run is still waiting returns at once and does not restart
        // the delay.
        if (uninitializedJob != null) {
            return
        }

        uninitializedJob = Job(viewModelScope.coroutineContext[Job])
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




    /**
     * placeId is read only in the fallback branch, where it names the place whose detail view
     * produced the action; null skips that analytics event.
     */
    fun handleAction(
        action: CommonAction,
        placeId: Int? = null
    ) {
        when {
            action is GozioSearchItemClick -> {
                tracker.sendEvent(GozioAnalyticEvents.SelectSearchItem(action.searchItemId, action.searchItemName ?: ""))

                // History is written only when the search item has a name, while the analytics
                // event above sends an empty string in its place.
                action.searchItemName?.let { searchItemName ->
                    repository.updateHistory(action.searchItemId, searchItemName)
                        .composeScheduler(uiObservableExecutor)
                        .subscribe(
                            Action {
                                Timber.d("Added or updated history item: ${action.searchItemName}")
                            },
                            { Timber.e(it) }
                        ).addDisposableKt()
                }

                // An Uninitialized view type leaves the click with only analytics and history, so
                // no details load.
                when (currentState.currentViewType) {
                    Indoor -> {
                        repository.getIndoorPoiDetails(
                            currentState.userGZMLocation,
                            action.searchItemId,
                            currentState.style
                        )
                            .composeScheduler(uiObservableExecutor)
                            .subscribe(
                                {
                                    // Copies whatever state is current when the details arrive, so
                                    // changes made after the click are kept.
                                    currentState.copy(detailParams = it).postToStateSubject()
                                },
                                {
                                    displayError(errorHandler, it)
                                }
                            )
                            .addDisposableKt()
                    }
                    is Uninitialized -> { }
                    is Outdoor -> launchOutdoorDetails(action.searchItemId)
                }
            }
            action is GozioHistoryItemClick -> {
                tracker.sendEvent(GozioAnalyticEvents.SelectHistoryItem(action.item.id, action.item.name.value ?: ""))

                // Unlike search clicks, history is updated even when the name is null, with an
                // empty string as the name.
                repository
                    .updateHistory(action.item.id, action.item.name.value ?: "")
                    .composeScheduler(uiObservableExecutor)
                    .subscribe(
                        Action {
                            Timber.d("Updated history item: ${action.item}")
                        },
                        { Timber.e(it) }
                    )
                    .addDisposableKt()

                when (currentState.currentViewType) {
                    Uninitialized -> { }
                    Outdoor -> launchOutdoorDetails(action.item.id)
                    Indoor -> {
                        repository.getIndoorPoiDetails(
                            currentState.userGZMLocation,
                            action.item.id,
                            currentState.style
                        )
                            .composeScheduler(uiObservableExecutor)
                            .subscribe(
                                {
                                    currentState.copy(detailParams = it).postToStateSubject()
                                },
                                { displayError(errorHandler, it) }
                            )
                            .addDisposableKt()
                    }
                }
            }
            action is LaunchWayfinding -> {
                // The location name feeds only the wayfinding analytics event; navigation below
                // does not wait for this lookup.
                repository.getLocationByPlaceId(action.paramsWayfindingEnd.poiId)
                    .subscribe(
                        {
                            tracker.launchWayfinding(currentState.currentViewType, action, it.item?.name ?: "")
                        },
                        { Timber.e(it, "Error getting location for placeId=${action.paramsWayfindingEnd.poiId}") }
                    )

                val wayfindingParamResult = currentState.getWayfindingParamResult(currentState.userGZMLocation, action)

                // Debug pcap data in state swaps in the debug flow, which carries the same
                // wayfinding params as the normal flow.
                val flow: Mvvm.Flow = currentState.debugPcapData?.let { debugPcapData ->
                    GozioWayfindingFragment.DebugPcapFlow(debugPcapData, wayfindingParamResult)
                } ?: run {
                    GozioWayfindingFragment.Flow(wayfindingParamResult)
                }

                navigationSubject.onNext(flow)
            }
            action is GozioMainDetailNavigationClick -> {
                // Runs in viewModelScope, so the lookup is cancelled with the ViewModel.
                viewModelScope.launch {
                    val actionFromRepo = repository.getGozioDetailAction(
                        userLocation = currentState.userGZMLocation,
                        placeId = action.gozioPlaceId,
                        analyticName = when (currentState.currentViewType) {
                            Outdoor -> "gozio_nav_launch_outdoor_to_outdoor"
                            Indoor -> "gozio_nav_launch_indoor_to_outdoor"
                            else -> {
                                null
                            }
                        },
                        analyticId = action.gozioPlaceId.toString(),
                        analyticEventDataName = getAnalyticEventDataName(action)
                    )

                    if (actionFromRepo != null) {
                        // The returned action re-enters handleAction without a placeId, so if it
                        // reaches the fallback branch no detail-view event is sent.
                        handleAction(actionFromRepo)
                    } else {
                        displayError(
                            errorHandler,
                            IllegalStateException(
                                "Error getting navigation action for gzmLocation=${currentState.userGZMLocation}" +
                                        " and placeId=${action.gozioPlaceId}"
                            )
                        )
                    }
                }
            }
            else -> {
                // Converts the action into a Moshi JSON value so its properties can be inspected
                // by name; the cast assumes the action serializes to an object.
                val jsonValue = moshi.adapter(Any::class.java).toJsonValue(action) as Map<*, *>
                var launchMapsDirectly = false

                // Actions that open maps directly skip the detail-view analytics event
                jsonValue.entries.forEach {
                    // Only a launchMapsDirectly property set to true suppresses the event.
                    if (it.key.toString() == "launchMapsDirectly") {
                        launchMapsDirectly = it.value == true
                    }
                }

                if (placeId != null && !launchMapsDirectly) {
                    repository.getLocationByPlaceId(placeId)
                        .composeScheduler(uiObservableExecutor)
                        .subscribe(
                            { tracker.clickActionItemOnDetailView(currentState.currentViewType, placeId, it.item?.name ?: "", action) },
                            { Timber.e(it, "Error getting location for placeId=$placeId") }
                        )
                        .addDisposableKt()
                }

                // Navigation proceeds whether or not the analytics lookup above succeeds.
                commonActionHandler
                    .getFlowForAction(action)
                    .composeScheduler(uiObservableExecutor)
                    .subscribe(
                        { navigationSubject.onNext(it) },
                        { Timber.e(it) }
                    )
                    .addDisposableKt()
            }
        }
    }

    /**
     * Subscribes and disposes at once, so the name is set only if getLocationByPlaceId emits
     * during subscribe; otherwise an empty string is returned.
     */
    private fun getAnalyticEventDataName(action: GozioActions.GozioMainDetailNavigationClick): String {
        var prevPlaceName = ""

        repository.getLocationByPlaceId(action.gozioPlaceId)
            .subscribe(
                { name ->
                    prevPlaceName = name.item?.name ?: ""
                },
                { Timber.e(it, "Error getting location for placeId=${action.gozioPlaceId}") }
            )
            .dispose()

        return prevPlaceName
    }



    /**
     * Resolves an indoor map tap into a place, records it in history, and publishes its details as
     * externalMapSelection. The site, building and floor ids plus mapKey locate the place;
     * mapPoiLabel is used only as the history entry's name.
     */
    fun onInternalMapSelection(toSiteId: Int, toBuildingId: Int, toFloorId: Int, mapKey: String, mapPoiLabel: String) {
        if (mapKey.isEmpty()) {
            displayError(errorHandler, IllegalStateException("Unexpected empty map key for internal map selection"))
        }

        // The selection analytic is fetched in a coroutine and sent only when the manager returns
        // a non-null value, independently of the Rx lookup below.
        viewModelScope.launch {
            analyticsManager.getPoiIndoorSelectionAnalytic(
                siteMapId = toSiteId,
                buildingMapId = toBuildingId,
                floorMapId = toFloorId,
                mapKey = mapKey
            )?.let { analytic -> tracker.sendEvent(GozioAnalyticEvents.SelectPoiIndoor(analytic)) }
        }

        // When no place matches the map location, the chain emits GozioMainDetailParams.EMPTY
        // instead of failing, so the state still receives a value.
        repository.getGozioPoiByMapLocationRx(
            mapSiteId = toSiteId,
            mapBuildingId = toBuildingId,
            mapFloorId = toFloorId,
            mapKey = mapKey)
            .flatMap { gozioPoiOptional ->
                gozioPoiOptional.item?.let { gozioPoi ->
                    saveHistoryItem(gozioPoi.id, mapPoiLabel)
                    // The history save starts its own subscription and is not awaited, so the
                    // detail request proceeds whether or not the save succeeds.
                    repository.getIndoorPoiDetails(currentState.userGZMLocation, gozioPoi.id, currentState.style)
                } ?: Single.just(GozioMainDetailParams.EMPTY)
            }
            .composeScheduler(uiObservableExecutor)
            .subscribe({
                postToStateSubject(
                    currentState.copy(
                        detailParams = it
                    )
                )
            }, {
                // Failures are both logged and shown to the user through the error handler.
                Timber.e(it)
                displayError(errorHandler, it)
            }).addDisposableKt()
    }

    /**
     * Errors are only logged, so a failed history write never reaches the user.
     */
    private fun saveHistoryItem(itemId: Int, itemName: String) {
        repository.updateHistory(itemId, itemName)
            .composeScheduler(uiObservableExecutor)
            .subscribe({
            }, {
                Timber.e(it)
            }).addDisposableKt()
    }

    /**
     * Starts three independent subscriptions for an outdoor place: analytics, history and detail
     * loading. They run concurrently, so their completion order is not fixed.
     */
    fun onExternalMapSelection(gozioMapPOI: GozioMapPOI) {
        repository.getLocationByPlaceId(gozioMapPOI.locationId)
            .composeScheduler(uiObservableExecutor)
            .subscribe({ optional ->
                optional.item?.let { gozioPoi ->
                    when (gozioPoi) {
                        is GozioSitePoi -> {
                            // Only site and building places produce an outdoor analytic; any other
                            // place type is ignored. Each branch passes the smart-cast type to the
                            // event.
                            tracker.sendEvent(GozioAnalyticEvents.SelectPoiOutdoor(gozioPoi))
                        }
                        is GozioBuildingPoi -> {
                            tracker.sendEvent(GozioAnalyticEvents.SelectPoiOutdoor(gozioPoi))
                        }
                        else -> {}
                    }
                }
            }, {
                Timber.e(it)
            }).addDisposableKt()

        repository.updateHistory(gozioMapPOI.locationId, gozioMapPOI.name)
            .composeScheduler(uiObservableExecutor)
            .subscribe({ Timber.d("Added or updated history item: $gozioMapPOI") },
            { e -> Timber.e(e) }).addDisposableKt()

        // Only this stream updates the state, and only its failure is shown to the user; the other
        // two only log.
        repository.getOutdoorPoiDetails(currentState.userGZMLocation, gozioPlaceId = gozioMapPOI.locationId, gozioStyle = currentState.style)
            .composeScheduler(uiObservableExecutor)
            .subscribe({
                postToStateSubject(currentState.copy(
                    detailParams = it
                ))
            }, {
                displayError(errorHandler, it)
            }).addDisposableKt()
    }

    /**
     * Performs the same detail load as the end of onExternalMapSelection, but takes a bare place
     * id.
     */
    private fun launchOutdoorDetails(gozioPlaceId: Int) {
        repository.getOutdoorPoiDetails(currentState.userGZMLocation, gozioPlaceId = gozioPlaceId, gozioStyle = currentState.style)
            .composeScheduler(uiObservableExecutor)
            .subscribe({
                postToStateSubject(currentState.copy(detailParams = it))
            }, {
                displayError(errorHandler, it)
            }).addDisposableKt()
    }

    fun onClickFloor(
        floor: MapBuilding.Floor,
        building: MapBuilding
    ) {
        tracker.sendEvent(GozioAnalyticEvents.SelectSpecificFloor)
        // No user location is passed, so the chosen building's site and building ids and the floor
        // id select the indoor data.
        repository.getGozioIndoorData(
            selectedMapLocationSiteId = building.mapSiteId,
            selectedMapLocationBuildingId = building.mapBuildingId,
            selectedMapLocationFloorId = floor.floorId,
            selectedMapPoiKey = null,
        )
            .composeScheduler(uiObservableExecutor)
            .subscribe({
                // If the result's item is null, indoorData is set to null.
                postToStateSubject(currentState.copy(indoorData = it.item))
            }, {
            }).addDisposableKt()
    }


    fun launchFilters() {
        // Navigation happens only when toFilterParams yields non-null params for the current
        // state.
        currentState.toFilterParams().let {
            onNext(navigationSubject, GozioFiltersActivity.Flow(it))
        }
    }

    fun onFiltersUpdated(filters: CommonFilterResult) {
        // Reruns the search with the existing query and suggested search, replacing only the
        // filters, and asks for it to run at once.
        internalOnSearch(searchQuery = currentState.searchState.searchQuery,
                         suggestedSearch = currentState.searchState.selectedSuggestedSearch,
                         filters = filters.selectedFilters, searchImmediately = true)
    }


    fun onUserLocationUpdated(gzmLocation: GZMLocation) {
        // The location is stored on every update, even when no indoor fetch follows.
        postToStateSubject(currentState.copy(userGZMLocation = gzmLocation))
        val indoorData = currentState.indoorData

        // Indoor data is refetched only when none is loaded or the loaded set is the default one,
        // and only for a valid IPS fix. Otherwise the update ends after storing the location.
        if (indoorData == null || indoorData.usingDefaultIndoorData) {
            if (gzmLocation.validIPS) {
                // Example: with the view type Uninitialized, a result with an item switches to
                // Indoor. A null item keeps the previous indoorData and picks Outdoor.
                repository.getGozioIndoorData(
                    userLocation = gzmLocation,
                )
                    .composeScheduler(uiObservableExecutor)
                    .subscribe({
                        // An already chosen view type is kept; otherwise indoor is used when indoor data was found
                        postToStateSubject(currentState.copy(
                            indoorData = it.item ?: currentState.indoorData,
                            currentViewType = if (currentState.currentViewType != GozioViewType.Uninitialized) currentState.currentViewType
                                else if (it.item != null) GozioViewType.Indoor else GozioViewType.Outdoor
                        ))
                    }, {
                        // On failure the view falls back to Outdoor only if no view type has been
                        // chosen yet, and indoorData is left as it was.
                        postToStateSubject(currentState.copy(
                            currentViewType = if (currentState.currentViewType != GozioViewType.Uninitialized) currentState.currentViewType else GozioViewType.Outdoor
                        ))

                        Timber.e(it)
                    }).addDisposableKt()
            }
        }
    }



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
                tracker.tapCenterOnMeIcon(currentState.currentViewType)
                // Rotation is switched on here and off again 50 ms later in the coroutine below,
                // so the flag is true only briefly, long enough for the UI to see the animation
                // start; the bus post that follows reads the user's location from state again
                // after this update.
                postToStateSubject {
                    it.copy(clickedCenterOnMe = true)
                }

                // Center the map on the user's location
                currentState.userGZMLocation?.let { Rx2Bus.getInstance().post(GozioSdkCenterOnMe(it)) }

                // Stop icon rotation
                viewModelScope.launch {
                    // The reset runs in viewModelScope, so it is dropped if the view model is
                    // cleared within the 50 ms; because it goes through the reducer, other state
                    // changes made in the meantime are kept.
                    delay(50)
                    postToStateSubject {
                        it.copy(clickedCenterOnMe = false)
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
            it.copy(detailParams = null)
        }
    }

    fun onDisclosureDenied() {
        postToStateSubject {
            it.copy(
                disclosureDenied = true
            )
        }
    }

    // endregion

    private fun postToStateSubject(stateReducer: (State) -> State) {
        // Reads the latest state, applies the reducer and pushes the result, so sequential calls
        // see each other's output, e.g. the Indoor branch replaces only currentViewType and keeps
        // every other field.
        stateSubject.onNext(stateReducer(currentState))
    }

    /**
     * searchImmediately is private in SearchParams, so this is where the caller decides whether
     * the new search may skip the debounce; passing true makes shouldDebounce false.
     */
    private fun State.toSearchParams(searchImmediately: Boolean) = SearchParams(
        searchQuery = searchState.searchQuery,
        selectedSuggestedSearch = searchState.selectedSuggestedSearch,
        selectedFilters = searchState.selectedFilters,
        searchImmediately = searchImmediately
    )

    companion object {
        /** Quiet time before a typed search is sent. */
        const val DEFAULT_SEARCH_DEBOUNCE_MILLIS = 500L

        /** Time after which a map type is picked while the view type is still uninitialized. */
        const val DEFAULT_DELAY_MILLIS_UNTIL_DEFAULT_MAP_TYPE = 3000L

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
                            lastCompletedSearchParams = completedSearchParams
                                .originalSearchParams,
                            searchItems = completedSearchParams.searchItems
                        )
                    )
                }

                is GozioViewType.Outdoor -> {
                    copy(
                        outdoorSearchState = outdoorSearchState.copy(
                            lastCompletedSearchParams = completedSearchParams
                                .originalSearchParams,
                            searchItems = completedSearchParams.searchItems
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
                    ?.let { parcelableCreator<GozioStyle.SuggestedSearch>().createFromParcel(it)},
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
                    style.toMapIconOutdoor(enabled = true)
                )
            }
            is GozioViewType.Outdoor -> {
                listOfNotNull(style.toMapIconIndoor(enabled = indoorData != null))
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
                    style.toMapIconCenterOnMe(
                        enabled = userGZMLocation.enableCenterOnMeIndoor(),
                    ),
                    style.toMapIconFloors(enabled = true),
                )
            }
            is GozioViewType.Outdoor -> {
                listOfNotNull(
                    style.toMapIconCenterOnMe(
                        enabled = userGZMLocation.enableCenterOnMeOutdoor(),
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

        /**
         * Describes the search for one map mode. The private lastCompletedSearchParams is only
         * compared against the current query and suggested search, to tell whether searchItems
         * match the current inputs.
         */
        data class GozioSearchState(
            val searchQuery: Set<FilterParamValue>,
            val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
            val selectedFilters: Set<FilterParamValue>,
            private val lastCompletedSearchParams: SearchParams,
            val searchItems: List<CommonLazyItem>
        ) : Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Sets are written as a size plus their items. The reader collects them into a
                // list and then calls toSet.
                dest.writeInt(searchQuery.size)
                for (item in searchQuery) {
                    dest.writeParcelable(item, flags)
                }

                if (selectedSuggestedSearch == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    selectedSuggestedSearch.writeToParcel(dest, flags)
                }

                dest.writeInt(selectedFilters.size)
                for (item in selectedFilters) {
                    dest.writeParcelable(item, flags)
                }

                // Written with no null flag, so this value is always present. It is read back with
                // SearchParams.CREATOR.
                lastCompletedSearchParams.writeToParcel(dest, flags)

                dest.writeInt(searchItems.size)
                for (item in searchItems) {
                    dest.writeParcelable(item, flags)
                }
            }

            /**
             * These derived flags are not parceled. They are computed again each time an instance
             * is built, including by copy or createFromParcel.
             */
            val emptySearch: Boolean = searchQuery.isEmptyParams() && selectedSuggestedSearch == null

            /**
             * True when the query or the suggested search differs from the one recorded as last
             * completed. For example, if the query changes from {} to {a} while the recorded query
             * is still {}, the flag is true until those recorded params are updated.
             */
            private val searchInFlight: Boolean =
                searchQuery != lastCompletedSearchParams.searchQuery ||
                    selectedSuggestedSearch != lastCompletedSearchParams.selectedSuggestedSearch

            /**
             * Shows the empty state only when a search exists, no items came back, and the results
             * belong to the current inputs. For example, with query {a}, recorded query {a}, the
             * same suggested search and no items, the result is true. If the recorded query were
             * still {}, it would be false, so nothing shows while the search is pending.
             */
            val showEmptyState = !emptySearch && searchItems.isEmpty() && !searchInFlight

            companion object {
                /**
                 * The starting search has no query and no suggested search, uses
                 * GozioSortOrder.DEFAULT as the selected filters, and uses EMPTY_SEARCH as the
                 * last completed params.
                 */
                val EMPTY = GozioSearchState(
                    searchQuery = emptySet(),
                    selectedSuggestedSearch = null,
                    selectedFilters = GozioSortOrder.DEFAULT,
                    lastCompletedSearchParams = SearchParams.EMPTY_SEARCH,
                    searchItems = emptyList()
                )

                @JvmField
                val CREATOR: Parcelable.Creator<GozioSearchState> = object : Parcelable.Creator<GozioSearchState> {
                    override fun createFromParcel(parcel: Parcel): GozioSearchState {
                        return GozioSearchState(
                            MutableList(parcel.readInt()) {
                                // The !! makes any null element read from the parcel throw a
                                // NullPointerException instead of entering the set.
                                parcel.readParcelable<FilterParamValue>(GozioSearchState::class.java.classLoader)!!
                            }.toSet(),
                            if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcelableCreator<GozioStyle.SuggestedSearch>().createFromParcel(parcel)
                            },
                            MutableList(parcel.readInt()) {
                                parcel.readParcelable<FilterParamValue>(GozioSearchState::class.java.classLoader)!!
                            }.toSet(),
                            SearchParams.CREATOR.createFromParcel(parcel),
                            MutableList(parcel.readInt()) {
                                parcel.readParcelable<CommonLazyItem>(GozioSearchState::class.java.classLoader)!!
                            }
                        )
                    }

                    override fun newArray(size: Int): Array<GozioSearchState?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        @Parcelize
        data class IndoorData(
            val sdkMapData: GozioSdkMapData,
            val buildings: List<MapBuilding>,
            val mapPois: List<IndoorMapPoi>,
            val usingDefaultIndoorData: Boolean
        ) : Parcelable

        /**
         * Outdoor map settings kept with State: the external POIs, a default map centre and a zoom
         * level, parcelled by hand so that writeToParcel and CREATOR must stay in matching order.
         */
        data class OutdoorData(
            val externalMapPOIs: List<GozioMapPOI>,

            val mapDefaultLatLng: LatLng,

            val outdoorZoomLevel: Int
        ) : Parcelable {
            companion object {
                /**
                 * No POIs, centred at 0.0, 0.0, with the library's default zoom.
                 */
                val EMPTY = OutdoorData(emptyList(), LatLng(0.0, 0.0), OutdoorMapViewDefaults.mapZoom)

                @JvmField
                val CREATOR: Parcelable.Creator<OutdoorData> = object : Parcelable.Creator<OutdoorData> {
                    // Reads count, POIs, LatLng, then zoom, mirroring writeToParcel. POIs are read
                    // through GozioMapPOI.CREATOR because they were written inline without class
                    // names. The !! makes a null LatLng throw instead of producing an instance
                    // with no centre.
                    override fun createFromParcel(parcel: Parcel) = OutdoorData(
                        List(parcel.readInt()) { GozioMapPOI.CREATOR.createFromParcel(parcel) },
                        parcel.readParcelable(OutdoorData::class.java.classLoader)!!,
                        parcel.readInt()
                    )

                    override fun newArray(size: Int) = arrayOfNulls<OutdoorData>(size)
                }
            }

            /**
             * Falls back per value when gozioDefault or one of its fields is null. For example, a
             * null gozioDefault gives LatLng(0.0, 0.0) and OutdoorMapViewDefaults.mapZoom, the
             * same as EMPTY apart from the POIs passed in.
             */
            constructor(externalMapPOIs: List<GozioMapPOI>, gozioDefault: GozioStyle.GozioDefaults?) : this(
                externalMapPOIs = externalMapPOIs,
                mapDefaultLatLng = LatLng(gozioDefault?.defaultSiteLat ?: 0.0, gozioDefault?.defaultSiteLon ?: 0.0),
                outdoorZoomLevel = gozioDefault?.defaultZoom ?: OutdoorMapViewDefaults.mapZoom
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The count must come first, because the POIs that follow carry no per-item marker
                // that the reader could use to find where the list ends.
                parcel.writeInt(externalMapPOIs.size)
                externalMapPOIs.forEach { marker ->
                    marker.writeToParcel(parcel, flags)
                }

                // writeParcelable stores the class name before the content, which lets
                // readParcelable with OutdoorData's class loader rebuild the LatLng.
                parcel.writeParcelable(mapDefaultLatLng, flags)
                parcel.writeInt(outdoorZoomLevel)
            }

            /**
             * 0 declares that no file descriptors are among the parcelled contents.
             */
            override fun describeContents() = 0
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


