/*
 * Shows a full-screen Google Map with markers from the view model's observed state, plus a corner
 * button that recenters the camera. MapWidgetMainView subscribes to stateObservable and draws one
 * marker per location. Each marker forwards taps to navigate. If no last known location exists
 * yet, it asks the view model for the current location; once one exists, it animates the camera
 * there. centerOnLocation is shared by this automatic recentering and the button, and LocationIcon
 * draws the button, dimmed when permission is off.
 */
package com.ixlato.lib.mapWidget.ui.main

import android.location.Location
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixlato.lib.mapWidget.R
import com.ixlato.lib.milton.common.theme.CommonSize
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
fun MapWidgetMainView(
    viewModel: MapWidgetViewModel
) {
    // With a null initial value, viewState stays null until the first emission, so the map starts
    // with no markers and the default camera.
    val viewState = viewModel.stateObservable.subscribeAsState(initial = null).value
    // Starting camera target, used at zoom 10 until a last known location arrives.
    val defaultLocation = LatLng(32.8158, -96.8443)
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(defaultLocation, 10f)
    }
    // Re-queried on every recomposition, like isMyLocationEnabled below, so the button's enabled
    // state follows the current permission.
    val isLocationPermissionEnabled = remember(viewModel.isLocationPermissionEnabled()) {
        mutableStateOf(viewModel.isLocationPermissionEnabled())
    }

    val lastKnownLocation = viewState?.lastKnownLocation

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            properties = MapProperties(
                isMyLocationEnabled = viewModel.isLocationPermissionEnabled(),
            ),
            uiSettings = MapUiSettings(
                myLocationButtonEnabled = false,
            ),
        ) {
            // Locations with missing coordinates get no marker. Returning true
            // from onClick consumes the tap, which skips the map's default marker behaviour.
            viewState?.locations?.forEach { location ->
                val latitude = location.latitude ?: return@forEach
                val longitude = location.longitude ?: return@forEach
                Marker(
                    state = MarkerState(
                        position = LatLng(
                            latitude,
                            longitude
                        )
                    ),
                    title = location.name,
                    onClick = {
                        viewModel.navigate(item = location)
                        true
                    }
                )
            }
        }

        // LaunchedEffect is keyed on the Location, so the animation restarts only when a different
        // value arrives. The else branch calls getCurrentLocation once each time the location
        // becomes null or the permission changes, not on every recomposition.
        if (lastKnownLocation != null) {
            // Move the map camera to the last known location
            LaunchedEffect(lastKnownLocation) {
                centerOnLocation(cameraPositionState, lastKnownLocation)
            }
        } else {
            LaunchedEffect(isLocationPermissionEnabled.value) {
                viewModel.getCurrentLocation()
            }
        }

        LocationIcon(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .then(
                    if (!isLocationPermissionEnabled.value) Modifier.alpha(0.2f) else Modifier
                ),
            enabled = isLocationPermissionEnabled.value,
            onClick = {
                viewModel.onCenterOnMeClick()

                MainScope().launch {
                    // viewState is the value captured when this lambda was composed; if its
                    // location is null, the tap only reaches onCenterOnMeClick.
                    val location = viewState?.lastKnownLocation
                    if (location != null) {
                        centerOnLocation(cameraPositionState, location)
                    }
                }
            }
        )
    }
}

/**
 * Suspends while the camera animates to the location at the same zoom 10 as the initial position.
 */
private suspend fun centerOnLocation(
    cameraPositionState: CameraPositionState,
    location: Location
) {
    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
        LatLng(
            location.latitude,
            location.longitude
        ),
        10f,
    )
    cameraPositionState.animate(cameraUpdate)
}

@Composable
fun LocationIcon(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {

    // Outer padding leaves room for the shadow around the white rounded background. clickable
    // comes after both paddings, so only the icon area inside them responds, and only when enabled
    // is true.
    Image(
        painter = painterResource(id = R.drawable.map_widget_location_blue),
        contentDescription = "My Location",
        modifier = modifier
            .size(64.dp)
            .padding(CommonSize.default)
            .shadow(CommonSize.small)
            .background(
                color = Color.White,
                RoundedCornerShape(CommonSize.default)
            )
            .padding(CommonSize.default)
            .clickable(onClick = onClick, enabled = enabled)
    )
}
