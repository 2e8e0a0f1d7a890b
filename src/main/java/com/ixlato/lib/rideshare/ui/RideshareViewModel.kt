/*
 * Builds and updates the state of a rideshare dialog. It merges dropoff params with the provider's
 * client ids into one Data snapshot, then folds in the pickup location and geocoded dropoff
 * coordinates. Every Data change goes through updateState, so each copy starts from the newest
 * values. Each operation sets loading true first and clears it on success or on error. Button
 * clicks send a selection event built from the last stored params, then emit DismissDialog, and
 * the maps path also navigates to the flow the action handler returns.
 */
package com.ixlato.lib.rideshare.ui

import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rideshare.ObservableGeocoder
import com.ixlato.lib.rideshare.RideshareDropoffParams
import com.ixlato.lib.rideshare.RideshareProvider
import com.ixlato.lib.rideshare.analytic.RideshareAnalytic
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import io.reactivex.Single

import kotlinx.parcelize.Parcelize

import timber.log.Timber

class RideshareViewModel(
    private val provider: RideshareProvider,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<RideshareViewModel.State>() {

    /**
     * Set only by getRideshareData. While null, the click handlers skip the analytics event but
     * still dismiss or navigate.
     */
    private var rideParams: RideshareDropoffParams? = null
    /**
     * Holds the last emitted Data. DismissDialog is never stored here, so later copies keep
     * building on the last Data even after a dismissal.
     */
    private var currentData: State.Data = State.Data()

    fun getRideshareData(dropoffParams: RideshareDropoffParams) {
        // Store the latest ride params in the viewmodel so that we have them for analytics later
        // if we need them
        rideParams = dropoffParams

        onNext(loadingSubject, true)

        // Map all of the data together into Data state
        val rideshareStateData = Single.zip(
            provider.getLyftClientId(),
            provider.getLyftClientToken(),
            provider.getUberClientId()
        ) { lyftClientId: String, lyftClientToken: String, uberClientId: String ->
            currentData.copy(
                dropoffName = dropoffParams.locationName,
                dropoffAddress = dropoffParams.address,
                dropoffLatitude = dropoffParams.latitude,
                dropoffLongitude = dropoffParams.longitude,
                showLyftButton = dropoffParams.showLyftButton,
                showUberButton = dropoffParams.showUberButton,
                lyftClientId = lyftClientId,
                lyftClientToken = lyftClientToken,
                uberClientId = uberClientId
            )
        }

        // The zip emits only after all three provider Singles succeed. If any of them fails, the
        // error branch runs and no Data is emitted. The copy is taken from currentData when the
        // zip fires, so pickup coordinates set earlier survive.
        addDisposableKt(
            rideshareStateData.composeScheduler(schedulerRx2).subscribe(
                {
                    updateState(it)

                    onNext(loadingSubject, false)
                },
                {
                    displayError(errorHandler, it)

                    onNext(loadingSubject, false)
                }
            )
        )
    }

    /**
     * Streams through the user's updated location
     */
    fun onLocationUpdated(latitude: Double, longitude: Double) {
        onNext(loadingSubject, true)

        // Loading is raised and cleared synchronously around this update, so observers see true,
        // the new Data, then false in immediate succession.
        updateState(currentData.copy(
            pickupLatitude = latitude,
            pickupLongitude = longitude
        ))

        onNext(loadingSubject, false)
    }

    fun geocodeDropoffAddress(address: String) {
        onNext(loadingSubject, true)

        addDisposableKt(
            ObservableGeocoder.createObservable(address).composeScheduler(schedulerRx2).subscribe(
                {
                    // The copy is taken when the geocode result arrives. If getRideshareData's zip
                    // completes after this, its copy resets the dropoff coordinates to the param
                    // values.
                    updateState(currentData.copy(
                        dropoffLatitude = it.latitude,
                        dropoffLongitude = it.longitude
                    ))

                    onNext(loadingSubject, false)
                },
                {
                    displayError(errorHandler, it)

                    onNext(loadingSubject, false)
                }
            )
        )
    }

    fun onRideshareButtonClicked(rideSelectType: RideSelectType) {
        // When a user clicks on a rideshare button, we send analytics before dismissing dialog
        rideParams?.let {
            tracker.sendEvent(RideshareAnalytic.CombineRideShareSelection(rideSelectType, it))
        }
        // This is sent straight to stateSubject rather than through updateState, so currentData
        // still holds the last Data.
        stateSubject.onNext(State.DismissDialog())
    }

    fun onOpenInMapsClicked(
        rideSelectType: RideSelectType,
        addressAction: CommonAction
    ) {
        // When a user clicks on the "Open in maps" button, we send analytics before opening the external app
        rideParams?.let {
            tracker.sendEvent(RideshareAnalytic.CombineRideShareSelection(rideSelectType, it))
        }

        // Get the flow for the action and navigate to it
        addDisposableKt(
            actionHandler.getFlowForAction(addressAction).composeScheduler(schedulerRx2).subscribe(
                {

                    // Dismissal happens only on success and comes before the navigation. On error
                    // only a log line is written, the dialog stays open and no loading flag is
                    // touched.
                    stateSubject.onNext(State.DismissDialog())

                    onNext(navigationSubject, it)
                },
                {
                    Timber.e(it, "Error navigating with action: $addressAction")
                }
            )
        )
    }

    /**
     * This is the single place where the snapshot and the emitted state are changed together.
     * currentData is assigned first, so it already matches by the time subscribers receive
     * newState.
     */
    private fun updateState(newState: State.Data) {
        currentData = newState
        stateSubject.onNext(newState)
    }

    /**
     * Data defaults every field to null or false, so an empty Data is a valid state before
     * anything has loaded. Parcelize lets either state be written to a Parcel.
     */
    sealed class State : Mvvm.State, Parcelable {
        @Parcelize
        data class Data(
            val pickupName: String? = null,
            val pickupAddress: String? = null,
            // Pickup location will defer to their current location, so it will not be set from the outside
            val pickupLatitude: Double? = null,
            val pickupLongitude: Double? = null,
            val dropoffName: String? = null,
            val dropoffAddress: String? = null,
            val dropoffLatitude: Double? = null,
            val dropoffLongitude: Double? = null,
            val showLyftButton: Boolean = false,
            val showUberButton: Boolean = false,
            val lyftClientId: String? = null,
            val lyftClientToken: String? = null,
            val uberClientId: String? = null
        ) : State()

        /**
         * DismissDialog carries no fields and is a plain class, so every emitted instance is a
         * distinct object.
         */
        @Parcelize
        class DismissDialog : State()
    }
}
