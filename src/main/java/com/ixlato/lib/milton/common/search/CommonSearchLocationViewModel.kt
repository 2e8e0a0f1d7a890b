/*
 * Keeps the search screen's sort-by-location flag and the user's coordinates in one relay-held
 * State and publishes it as an observable. On construction, the flag starts from the stored
 * preference, but the fine-location permission check replaces it at once and saves the result back
 * to preferences. Whenever the flag turns on, either then or through the toggle, the fused
 * client's last known location is requested, and its coordinates are copied into the state when
 * the task succeeds.
 */
package com.ixlato.lib.milton.common.search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.common.search.request.CommonSearchLocationRequest
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode

class CommonSearchLocationViewModel(
    private val commonSearchLocationRequest: CommonSearchLocationRequest,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val geolocationPreferencesImpl: CommonSearchLocationPreferences,
) : ViewModel() {

    /**
     * Created on first use, which happens only when the flag is enabled; NONE mode adds no
     * locking, so the first access should stay on one thread.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy(LazyThreadSafetyMode.NONE) {
        LocationServices.getFusedLocationProviderClient(
            getKoin().get<Context>().applicationContext
        )
    }
    private var permissionDisposable: Disposable? = null

    @Parcelize
    data class State(
        private val userLat: Double?,
        private val userLon: Double?,
        val isSortByLocationEnabled: Boolean,
    ) : Parcelable {
        /**
         * Derived in the body from the constructor values and not written to the parcel, so it is
         * rebuilt whenever a State is created or restored.
         */
        @IgnoredOnParcel
        val locationParams = LocationParams(userLat, userLon, isSortByLocationEnabled)

        companion object {
            val EMPTY = State(null, null, false)
        }
    }

    // region State Management
    private val stateSubject: BehaviorRelay<State>
    private val stateObservable: Observable<State>

    /**
     * Falls back to EMPTY if the relay holds no value; every update below copies from here, so the
     * fields an update does not name keep their values.
     */
    private val currentState
        get() = stateSubject.value ?: State.EMPTY

    fun getStateObservable() = stateObservable

    init {
        stateSubject = BehaviorRelay
            .createDefault<State>(
                State.EMPTY.copy(
                    isSortByLocationEnabled = geolocationPreferencesImpl.getLocationPreference() ?: false
                ),
            )
        stateObservable = stateSubject

        val isPermissionGranted = ContextCompat.checkSelfPermission(
            getKoin().get<Context>().applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Granted sets and saves true, then requests a location; denied saves false, overriding
        // whatever preference was stored before.
        updateSortByLocation(isPermissionGranted)

    }

    /**
     * Toggles sorting by location.
     */
    fun setSortByLocation() {
        // Negates the flag as exposed through locationParams, so each call flips between enabled
        // and disabled; enabling needs the fine-location permission, else the flag stays off.
        updateSortByLocation(
            currentState.locationParams.isLocationSortEnabled.not() &&
                ContextCompat.checkSelfPermission(
                    getKoin().get<Context>().applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        )
    }

    /**
     * Stores the location flag in the preferences and updates the state. If the flag is set,
     * the last known location is requested.
     */
    private fun updateSortByLocation(
        sortByLocation: Boolean
    ) {
        geolocationPreferencesImpl.saveLocationPreference(sortByLocation)
        // Disabling keeps the last coordinates in the state, because only the flag is replaced.
        stateSubject.accept(currentState.copy(isSortByLocationEnabled = sortByLocation))
        if (sortByLocation) enableLocationUpdates()
    }

    /**
     * Updates the user coordinates with the last location of the fused location client.
     */
    private fun enableLocationUpdates() {
        val task = fusedLocationClient.lastLocation
        // Only success is handled, so a failed task leaves the state unchanged; a null location
        // clears both coordinates, while a fix at 52.5, 13.4 stores userLat 52.5 and userLon 13.4.
        task.addOnSuccessListener { location: Location? ->
            stateSubject.accept(
                currentState.copy(
                    userLat = location?.latitude,
                    userLon = location?.longitude
                )
            )
        }
    }

    //endregion

    override fun onCleared() {
        super.onCleared()
        permissionDisposable?.dispose()
        permissionDisposable = null
    }
}
