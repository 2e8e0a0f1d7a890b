/*
 * Drives the main map screen's state from user selections, floor taps, filter changes and location
 * updates. Each public handler starts Rx streams from the repository, runs them through the shared
 * scheduler, and posts a copy of the current state carrying the result. Analytics events go to the
 * tracker alongside this work. History writes run as side subscriptions whose failures are only
 * logged. Every subscription is registered for disposal with the view model, and calls that need
 * the user's position or map style read them from the current state when the call is made.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.ui.filters.GozioFiltersActivity
import com.ixlato.lib.gozio.ui.floors.MapBuilding
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.shared.gozio.GozioSharedAnalyticManager
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import com.goziohealth.ips.GZMLocation

import io.reactivex.Single
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class GozioMainViewModel @Inject constructor(
    private val repository: GozioRepository,
    private val gozioSharedAnalyticManager: GozioSharedAnalyticManager,
    private val errorHandler: Mvvm.ErrorHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val tracker: DhTracker,
) : DhBaseViewModel<GozioMainViewModel.State>() {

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
            gozioSharedAnalyticManager.getPoiIndoorSelectionAnalytic(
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
                    repository.getIndoorPoiDetails(currentState.getUserGZMLocation(), gozioPoi.id, currentState.getStyle())
                } ?: Single.just(GozioMainDetailParams.EMPTY)
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                postToStateSubject(
                    currentState.copy(
                        externalMapSelection = it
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
            .composeScheduler(schedulerRx2)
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
            .composeScheduler(schedulerRx2)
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
            .composeScheduler(schedulerRx2)
            .subscribe({ Timber.d("Added or updated history item: $gozioMapPOI") },
            { e -> Timber.e(e) }).addDisposableKt()

        // Only this stream updates the state, and only its failure is shown to the user; the other
        // two only log.
        repository.getOutdoorPoiDetails(currentState.getUserGZMLocation(), poiId = gozioMapPOI.locationId, style = currentState.getStyle())
            .composeScheduler(schedulerRx2)
            .subscribe({
                postToStateSubject(currentState.copy(
                    externalMapSelection = it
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
        repository.getOutdoorPoiDetails(currentState.getUserGZMLocation(), poiId = gozioPlaceId, style = currentState.getStyle())
            .composeScheduler(schedulerRx2)
            .subscribe({
                postToStateSubject(currentState.copy(externalMapSelection = it))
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
            siteMapId = building.mapSiteId,
            buildingMapId = building.mapBuildingId,
            floorMapId = floor.floorId,
            userLocation = null,
        )
            .composeScheduler(schedulerRx2)
            .subscribe({
                // If the result's item is null, indoorData is set to null.
                postToStateSubject(currentState.copy(indoorData = it.item))
            }, {
            }).addDisposableKt()
    }


    fun launchFilters() {
        // Navigation happens only when toFilterParams yields non-null params for the current
        // state.
        toFilterParams(currentState)?.let {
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
        postToStateSubject(currentState.copy(usersLocation = gzmLocation))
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
                    .composeScheduler(schedulerRx2)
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
}
