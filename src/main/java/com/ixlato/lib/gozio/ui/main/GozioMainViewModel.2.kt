/*
 * Drives the Gozio map screen's state. One call to getGozioState starts every data source, and
 * each source merges its result into a copy of the current State and posts it. A style is fetched
 * only when none is present, and each fetched style triggers getMapData to load default indoor
 * data and map POIs; a repository update also reruns getMapData and toggles the loading flag.
 * Flows derived from the state stream pair the style with search history and with enabled POI
 * categories. Center-on-me bus events reload indoor data only while the indoor view is shown.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.rxbus.GozioSdkCenterOnMe
import com.ixlato.lib.gozio.ui.sharedcompose.search.HistoryItem
import com.ixlato.lib.milton.common.debug.DebugProvider
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.Scheduler
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class GozioMainViewModel(
    private val repository: GozioRepository,
    private val sharedRepository: GozioSharedRepository,
    private val errorHandler: Mvvm.ErrorHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val concurrencyScheduler: Scheduler,
    private val concurrencySchedulerRx2: IObservableSchedulerRx2,
    private val debugProvider: DebugProvider
) : DhBaseViewModel<GozioMainViewModel.State>() {

    /**
     * Each call adds new subscriptions alongside any existing ones; debugPcapData reaches the
     * state only together with a freshly fetched style, so it is dropped when a style already
     * exists.
     */
    fun getGozioState(debugPcapData: DebugPcapData?) {

        val style = getCurrentState().style

        // get a style if we don't already have one
        if (style == null) {
            val popularObservable = repository.getGozioStyle().composeScheduler(schedulerRx2)
            addDisposableKt(popularObservable.subscribe({
                getCurrentState().copy(style = it, debugPcapData = debugPcapData).postToStateSubject()
                getMapData(it)
            }, { }))
        }

        // update from data
        onNext(loadingSubject, true)
        // The update runs on concurrencyScheduler, and on success reloads map data only when a
        // style is already present; otherwise getMapData runs later, when the style fetch
        // delivers.
        val updateObservable = repository.updateIfNeeded(concurrencyScheduler).composeScheduler(concurrencySchedulerRx2)
            .doOnSuccess {
                val currentStyle = getCurrentState().style
                if (currentStyle != null) {
                    getMapData(currentStyle)
                }
            }

        addDisposableKt(updateObservable.subscribe({
            onNext(loadingSubject, false)
            // gozioStateUpdate runs in a coroutine on viewModelScope, so it stops when the view
            // model is cleared.
            viewModelScope.launch {
                gozioStateUpdate(this@GozioMainViewModel)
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
            .composeScheduler(schedulerRx2)
        addDisposableKt(filtersObservable.subscribe({
            getCurrentState().copy(filterKeys = it).postToStateSubject()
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
        val combinedFlow = combine(distinctStateFlow, repository.getSearchHistory().distinctUntilChanged()) { _: GozioStyle, historyItems: List<HistoryItem> ->
            return@combine historyItems
        }.onEach {
            getCurrentState().copy(recentSearches = it).postToStateSubject()
        }
        combinedFlow.launchIn(viewModelScope)

        // keep only suggested searches of enabled categories with a complete location
        sharedRepository.poiCategoryListFlow().distinctUntilChanged()
            .combine(distinctStateFlow.distinctUntilChanged()) { filters: List<String>,
                                                                  style: GozioStyle ->
            val validIndoor = style.indoor?.suggestedSearchList?.filter { search ->
                filters.contains(search.category) && isValid(search)
            } ?: listOf()
            val validOutdoor = style.outdoor?.suggestedSearchList?.filter { search ->
                filters.contains(search.category) && isValid(search)
            } ?: listOf()

            // Posting this filtered style makes distinctStateFlow emit again, and filtering an
            // already filtered list yields an equal style, so the second pass is dropped and the
            // cycle stops.
            val copy = style.copy(
                indoor = style.indoor?.copy(suggestedSearchList = validIndoor),
                outdoor = style.outdoor?.copy(suggestedSearchList = validOutdoor)
            )
            stateSubject.onNext(getCurrentState().copy(style = copy))
        }.launchIn(viewModelScope)

        val gozioSdkCenterOnMeObservable = Rx2Bus.getInstance().register(GozioSdkCenterOnMe::class.java)

        val filteredObservable =
            gozioSdkCenterOnMeObservable.filter { getCurrentState().currentViewType == GozioViewType.Indoor }

        // flatMap lets lookups from overlapping events run at once, so results are applied in
        // completion order.
        val indoorDataObservable = filteredObservable.flatMap {
            repository.getGozioIndoorData(it.userLocation).toObservable()
        }.composeScheduler(schedulerRx2)

        addDisposableKt(indoorDataObservable.subscribe({
            // A result with a null item keeps the indoor data already in the state.
            getCurrentState()
                .copy(indoorData = it.item ?: getCurrentState().indoorData)
                .postToStateSubject()
        }, { }))
    }

    @CheckReturnValue
    private fun getMapData(style: GozioStyle) {
        val indoorDataObservable = repository.getDefaultGozioIndoorData(style).composeScheduler(schedulerRx2)
        addDisposableKt(indoorDataObservable.subscribe({ optional ->
            // keep indoor data that is already loaded
            val data = if (getCurrentState().indoorData == null) optional.item else getCurrentState().indoorData
            getCurrentState().copy(indoorData = data).postToStateSubject()
        }, { }))

        val nearbyPOIsObservable = repository.getMapPOIs(style).composeScheduler(schedulerRx2)
        addDisposableKt(nearbyPOIsObservable.subscribe({ mapPOIs ->
            val state = getCurrentState()
            // outdoorData is replaced whole, pairing the POIs with the defaults of the style
            // passed in, not of the current state.
            state.copy(outdoorData = State.OutdoorData(mapPOIs, style.defaults)).postToStateSubject()
        }, { }))
    }
}

/**
 * Returns true only when long, zone and lat are all non-null; a null location, or a location with
 * only lat and long, returns false.
 */
fun isValid(search: GozioStyle.SuggestedSearch): Boolean {
    val long = search.location?.long
    val zone = search.location?.zone
    val lat = search.location?.lat

    return long != null &&
            zone != null &&
            lat != null
}
