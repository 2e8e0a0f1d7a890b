/*
 * Stand-in for Google's Maps Compose library (com.google.maps.android:maps-compose), which the
 * registry doesn't serve: a plain map that draws no tiles. GoogleMap is an empty box holding its
 * markers, and each Marker is its title as a tappable text; the camera only keeps its position.
 */
package com.google.maps.android.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/** What the map shows on top of its tiles. */
data class MapProperties(
    val isMyLocationEnabled: Boolean = false,
)

/** Which of the map's own controls are on. */
data class MapUiSettings(
    val myLocationButtonEnabled: Boolean = true,
)

/** Where the camera looks; animate moves it at once (the stand-in can't read a CameraUpdate's target). */
class CameraPositionState(position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)) {
    var position: CameraPosition by mutableStateOf(position)

    /** The last update handed to move or animate. */
    var lastUpdate: CameraUpdate? by mutableStateOf(null)
        private set

    fun move(update: CameraUpdate) {
        lastUpdate = update
    }

    suspend fun animate(update: CameraUpdate, durationMs: Int = Int.MAX_VALUE) {
        lastUpdate = update
    }
}

@Composable
inline fun rememberCameraPositionState(
    crossinline init: CameraPositionState.() -> Unit = {}
): CameraPositionState = remember { CameraPositionState().apply(init) }

/** A marker's place on the map. */
class MarkerState(position: LatLng = LatLng(0.0, 0.0)) {
    var position: LatLng by mutableStateOf(position)
}

@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = rememberCameraPositionState(),
    properties: MapProperties = MapProperties(),
    uiSettings: MapUiSettings = MapUiSettings(),
    content: @Composable () -> Unit = {},
) {
    Box(modifier = modifier) {
        Column { content() }
    }
}

/** The marker's title as a text; a tap calls onClick with the marker's state. */
@Composable
fun Marker(
    state: MarkerState = remember { MarkerState() },
    title: String? = null,
    onClick: (MarkerState) -> Boolean = { false },
) {
    Text(
        text = title ?: "",
        modifier = Modifier.clickable { onClick(state) }
    )
}
