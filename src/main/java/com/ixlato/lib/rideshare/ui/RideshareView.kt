/*
 * Renders the rideshare screen from the view model's state stream. While the state is Data, it
 * stacks an optional Lyft button, an optional Uber button and an open-in-maps button in a padded
 * column. Each ride button is a classic Android view hosted through AndroidView: it is created
 * once in the factory, then reconfigured in update from ride parameters built out of the same Data
 * fields. Presses on either ride button and taps on the maps button go back to the view model with
 * the matching RideSelectType, so the view model decides what follows.
 */
package com.ixlato.lib.rideshare.ui

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.ixlato.lib.common.action.CommonActionAddress
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.common.theme.toButtonWithAction
import com.ixlato.lib.rideshare.R
import com.lyft.lyftbutton.LyftButton
import com.lyft.lyftbutton.LyftStyle
import com.lyft.lyftbutton.RideParams
import com.lyft.networking.ApiConfig
import com.lyft.networking.apiObjects.CostEstimate
import com.lyft.networking.apiObjects.Eta
import com.uber.sdk.android.core.Deeplink
import com.uber.sdk.android.rides.RideParameters
import com.uber.sdk.android.rides.RideRequestButton
import com.uber.sdk.android.rides.RideRequestButtonCallback
import com.uber.sdk.core.client.ServerTokenSession
import com.uber.sdk.core.client.SessionConfiguration
import com.uber.sdk.rides.client.error.ApiError
import timber.log.Timber

@Composable
fun RideshareView(viewModel: RideshareViewModel) {
    // The state starts as null and stays null until the observable emits. Each later emission
    // recomposes this function, which rebuilds every config and parameter object below from the
    // new Data.
    val state by viewModel.stateObservable.subscribeAsState(null)
    // Only Data produces any UI. Null and every other state fall to the empty else branch, so
    // nothing is drawn while waiting.
    when (state) {
        is RideshareViewModel.State.Data -> {
            (state as RideshareViewModel.State.Data).also { data ->
                Column(modifier = Modifier.padding(CommonSize.large), verticalArrangement = Arrangement.spacedBy(
                    CommonSize.large), horizontalAlignment = Alignment.Start) {
                    // Each ride button is gated by its own flag, so either one, both or neither
                    // may appear above the maps button.
                    if (data.showLyftButton) {
                        // Built from the Lyft client id and token in Data on every recomposition,
                        // then handed to the button in update.
                        val config = ApiConfig.Builder().setClientId(data.lyftClientId)
                            .setClientToken(data.lyftClientToken).build()
                        val rideParamsBuilder = RideParams.Builder()
                        // Coordinates take priority only when both latitude and longitude are
                        // non-null. For example, a pickup with latitude set but longitude null
                        // falls back to pickupAddress.
                        if (data.pickupLatitude != null && data.pickupLongitude != null) {
                            rideParamsBuilder.setPickupLocation(data.pickupLatitude, data.pickupLongitude)
                        } else {
                            rideParamsBuilder.setPickupAddress(data.pickupAddress)
                        }
                        // Dropoff follows the same rule as pickup, but is decided on its own. A
                        // ride can therefore mix pickup coordinates with a dropoff address.
                        if (data.dropoffLatitude != null && data.dropoffLongitude != null) {
                            rideParamsBuilder.setDropoffLocation(
                                data.dropoffLatitude,
                                data.dropoffLongitude
                            )
                        } else {
                            rideParamsBuilder.setDropoffAddress(data.dropoffAddress)
                        }
                        val rideParams = rideParamsBuilder.build()
                        // The factory runs once per hosted view. The update block runs after
                        // creation and again on recompositions where the captured config or
                        // rideParams have changed, so callbacks and listeners are re-set and load
                        // runs again each time.
                        AndroidView(
                            modifier = Modifier.fillMaxWidth(),
                            factory = { context ->
                                LyftButton(context).apply {
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    // The style is fixed at creation and never changed in update.
                                    lyftStyle = LyftStyle.MULBERRY_DARK
                                }
                            },
                            update = { lyftButton ->
                                lyftButton.apiConfig = config
                                lyftButton.rideParams = rideParams
                                lyftButton.resultLoadedCallback = object : LyftButton.ResultLoadedCallback {
                                    // Both onSuccess overloads and onFailure only log, so loaded
                                    // ETA, cost estimates and errors do not reach the view model.
                                    override fun onSuccess(eta: Eta?) {
                                        Timber.d("Lyft ride information loaded with ETA: $eta")
                                    }

                                    override fun onSuccess(costEstimate: CostEstimate?) {
                                        Timber.d("Lyft ride information loaded with cost estimate: $costEstimate")
                                    }

                                    override fun onFailure(throwable: Throwable?) {
                                        Timber.e(throwable, "Error with Lyft button")
                                    }
                                }
                                lyftButton.setOnTouchListener { view, event ->
                                    when (event.action) {
                                        // The press is reported to the view model at ACTION_DOWN,
                                        // before any release, and the listener returns
                                        // performClick's result.
                                        MotionEvent.ACTION_DOWN -> {
                                            viewModel.onRideshareButtonClicked(RideSelectType.LYFT)
                                            view.performClick()
                                        }
                                        else -> {
                                            // Returning true consumes every other touch event, so
                                            // the button's own touch handling never receives them.
                                            // The click is driven only by the performClick call on
                                            // press.
                                            true
                                        }
                                    }
                                }
                                lyftButton.load()
                            }
                        )
                    }
                    // The Uber block mirrors the Lyft block but uses a server-token session
                    // instead of a client token.
                    if (data.showUberButton) {
                        // A null Uber client id is replaced with an empty string rather than
                        // skipping the button.
                        val sessionConfiguration = SessionConfiguration.Builder().setClientId(data.uberClientId ?: "").build()
                        val serverTokenSession = ServerTokenSession(sessionConfiguration)
                        // Unlike Lyft, no choice is made between coordinates and address.
                        // Coordinates, name and address are all passed together, even when the
                        // coordinates are null.
                        val rideParameters = RideParameters.Builder().setPickupLocation(
                            data.pickupLatitude,
                            data.pickupLongitude,
                            data.pickupName,
                            data.pickupAddress
                        ).setDropoffLocation(
                            data.dropoffLatitude,
                            data.dropoffLongitude,
                            data.dropoffName,
                            data.dropoffAddress
                        ).build()
                        // This view is configured the same way as the Lyft view: created once in
                        // the factory, then given parameters, session, callback and touch listener
                        // in update.
                        AndroidView(
                            modifier = Modifier.fillMaxWidth(),
                            factory = { context ->
                                return@AndroidView RideRequestButton(context).apply {
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                }
                            },
                            update = { rideRequestButton ->
                                rideRequestButton.rideParameters = rideParameters
                                rideRequestButton.setDeeplinkFallback(Deeplink.Fallback.MOBILE_WEB)
                                rideRequestButton.session = serverTokenSession
                                rideRequestButton.callback = object : RideRequestButtonCallback {
                                    // As with Lyft, these callbacks only log, and nothing is
                                    // forwarded to the view model.
                                    override fun onRideInformationLoaded() {
                                        Timber.d("Uber ride information loaded")
                                    }

                                    override fun onError(apiError: ApiError?) {
                                        Timber.e("Error with Uber API: $apiError")
                                    }

                                    override fun onError(throwable: Throwable?) {
                                        Timber.e(throwable, "Error with Uber button")
                                    }
                                }
                                rideRequestButton.setOnTouchListener { view, event ->
                                    when (event.action) {
                                        // Same touch handling as the Lyft button: report UBER and
                                        // perform the click on ACTION_DOWN, and consume all other
                                        // events.
                                        MotionEvent.ACTION_DOWN -> {
                                            viewModel.onRideshareButtonClicked(RideSelectType.UBER)
                                            view.performClick()
                                        }
                                        else -> {
                                            true
                                        }
                                    }
                                }
                                val notNullPickup = rideParameters.pickupLatitude != null
                                val notNullDropoff = rideParameters.dropoffLatitude != null
                                if (notNullPickup && notNullDropoff) {
                                    // Ride details are requested only when both pickup and dropoff
                                    // latitudes are non-null; longitudes are not checked.
                                    // Otherwise the button shows without loaded ride information.
                                    rideRequestButton.loadRideInformation()
                                }
                            }
                        )
                    }
                    // The maps button appears only when the current theme supplies
                    // primaryButtonSolid. Its coordinates are turned into strings by templates, so
                    // a null dropoffLatitude becomes the text "null". The action built here is
                    // passed back with MAPS when the button is tapped.
                    LocalCommonTheme.current.primaryButtonSolid?.let { button ->
                        button.toButtonWithAction(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.rideshare_open_in_maps_button_text),
                            action = CommonActionAddress(
                                address = data.dropoffAddress,
                                _latitude = "${data.dropoffLatitude}",
                                _longitude = "${data.dropoffLongitude}",
                                launchMapsDirectly = true
                            )
                        ) { _, action ->
                            viewModel.onOpenInMapsClicked(RideSelectType.MAPS, action)
                        }
                    }
                }
            }
        }
        else -> {}
    }
}
