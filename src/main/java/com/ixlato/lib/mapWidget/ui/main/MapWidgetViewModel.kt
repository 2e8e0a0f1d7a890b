/*
 * Loads map locations for a map widget and publishes them, along with the device's last known
 * position, through one State stream. When the view model is created, it asks for the device
 * location and fetches the list of map ids. It then sends one location request per id and zips the
 * replies into a single flat list. Each result is merged into the current state with copy, so an
 * update to one field keeps the other. Tapping an item turns it into an internal app link, and the
 * resulting navigation flow is pushed to the navigation subject.
 */
package com.ixlato.lib.mapWidget.ui.main

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.locations.LocationsAppLink
import com.ixlato.lib.mapWidget.analytics.MapAnalyticEvent
import com.ixlato.lib.mapWidget.api.MapWidgetRepository
import com.ixlato.lib.mapWidget.api.response.MapLocation
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import io.reactivex.Observable

import kotlinx.parcelize.Parcelize

import timber.log.Timber

import kotlin.LazyThreadSafetyMode

class MapWidgetViewModel(
    private val repository: MapWidgetRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker,
) : DhBaseViewModel<MapWidgetViewModel.State>() {

    /**
     * Built on first access, which happens in getCurrentLocation, from the application context.
     * NONE mode adds no locking.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy(LazyThreadSafetyMode.NONE) {
        val context = koin.get<Context>()
        LocationServices.getFusedLocationProviderClient(context.applicationContext)
    }

    /**
     * Falls back to INITIAL while the subject holds no value, so the first copy starts from null
     * locations and a null location.
     */
    private val currentState: State get() = stateSubject.value ?: State.INITIAL

    init {
        getCurrentLocation()
        repository.getMapIds()
            .flatMap { ids ->
                val mapIds = ids.map { it.id }
                // Each map id becomes its own request filtered by location_type_id. For ids [a,
                // b], two requests are zipped, and data lists [x, y] and [z] flatten to [x, y, z].
                // A null data list counts as empty. With delayError false, one failing request
                // fails the whole zip.
                val locationsApi = mapIds.map { id ->
                    repository.getMapLocations(setOf(FilterParamValue("location_type_id", id)))
                }
                // Combine every location type request into a single flat list of items
                if (locationsApi.isEmpty()) return@flatMap Observable.just(emptyList<MapLocation.MapLocationItem>())
                Observable.zipArray(
                    { locations ->
                        locations.filterIsInstance<MapLocation>()
                            .flatMap { mapLocation -> mapLocation.data.orEmpty() }
                    },
                    false,
                    1,
                    *locationsApi.toTypedArray()
                )
            }
            .composeScheduler(schedulerRx2)
            .subscribe(
                { locations ->
                    tracker.sendEvent(MapAnalyticEvent.LocationMapViewed)
                    // The copy keeps any lastKnownLocation that arrived first, so the two startup
                    // requests can finish in either order.
                    stateSubject.onNext(
                        currentState.copy(
                            locations = locations,
                        )
                    )
                    // Loading is cleared here on success and again in the error branch, so the
                    // indicator stops either way.
                    onNext(loadingSubject, false)
                },
                { onError ->
                    errorHandler.displayError(onError)
                    onNext(loadingSubject, false)
                }
            )
            .addDisposableKt()
    }

    fun getCurrentLocation() {
        // The location is read only when ACCESS_FINE_LOCATION is granted. Otherwise
        // lastKnownLocation stays null, and callers can invoke this again after a grant.
        if (isLocationPermissionEnabled() && ContextCompat.checkSelfPermission(
                koin.get<Context>().applicationContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Only success is handled, so a failed task leaves the state unchanged. Play services
            // can report success with a null location when none is cached, and that null is stored
            // as is.
            fusedLocationClient.lastLocation.also { locationTask ->
                locationTask.addOnSuccessListener { location ->
                    stateSubject.onNext(
                        currentState.copy(
                            lastKnownLocation = location
                        )
                    )
                }
            }
        }
    }

    fun isLocationPermissionEnabled(): Boolean {
        return ContextCompat.checkSelfPermission(
            koin.get<Context>().applicationContext,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun onCenterOnMeClick() {
        tracker.sendEvent(MapAnalyticEvent.CenterOnMeTapped)
    }

    /**
     * Nothing happens when the id is null, the link cannot be built, or push returns null.
     * Navigation errors are only logged, not shown to the user.
     */
    fun navigate(item: MapLocation.MapLocationItem) {
        item.id?.let { id ->
            val link = LocationsAppLink.detail(id, item.name)
            link?.let {
                CommonActionInternalAppLink.push(it)?.let { action ->
                    actionHandler.getFlowForAction(action)
                        .composeScheduler(schedulerRx2)
                        .subscribe(
                            { flow ->
                                tracker.sendEvent(MapAnalyticEvent.MapLocationSelected)
                                // The analytics event is sent only after a flow resolves, so it
                                // counts successful selections.
                                onNext(navigationSubject, flow)
                            },
                            { error -> Timber.e(error, "Error navigating with item: $item action: ${item.action}") }
                        )
                        .addDisposableKt()
                }
            }
        }
    }

    @Parcelize
    data class State(
        val locations: List<MapLocation.MapLocationItem>?,
        val lastKnownLocation: Location?
    ) : Mvvm.State {

        companion object {
            /**
             * Both fields are null until the first location or locations result arrives.
             */
            val INITIAL = State(
                locations = null,
                lastKnownLocation = null
            )
        }
    }

}
