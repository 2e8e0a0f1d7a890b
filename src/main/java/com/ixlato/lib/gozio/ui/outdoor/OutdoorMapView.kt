/*
 * Shows an outdoor Google map inside Compose and keeps it in step with the host lifecycle and the
 * outdoor data. The map arrives asynchronously, and all map work waits for it. Once it is ready it
 * is stored in shared state. The effects keyed on that state then move the camera, place POI
 * markers and handle center-on-me bus events. Each marker carries its POI as a tag so that clicks
 * can be reported back.
 */
package com.ixlato.lib.gozio.ui.outdoor

import android.os.Bundle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.rxbus.GozioSdkCenterOnMe
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ktx.awaitMap
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

@Composable
fun OutdoorMapView(
    modifier: Modifier = Modifier,
    outdoorData: GozioMainViewModel.State.OutdoorData,
    haveUserLocationPermission: Boolean,
    onMapReady: () -> Unit,
    onMapMarkerClicked: (GozioMapPOI) -> Unit
) {
    val mapView = rememberMapViewWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    val mapZoomState = rememberUpdatedState(outdoorData.outdoorZoomLevel)
    val mapIconHue = rememberMarkerColorHue(color = MaterialTheme.colors.primary)
    // Stays null until awaitMap resolves, so every effect below does nothing until then. Setting
    // it reruns the effects keyed on it.
    val googleMapState: MutableState<GoogleMap?> = remember { mutableStateOf(null) }
    val poiMarkers = remember { mutableListOf<Marker>() }

    DisposableEffect(Unit) {
        // Removes the click listener and drops the reference, so no callback from this composition
        // fires after it leaves.
        onDispose {
            googleMapState.value?.setOnMarkerClickListener(null)
            googleMapState.value = null
        }
    }

    // Collects center-on-me events for the whole life of the composition. Events that arrive
    // before the map is ready are skipped, because the map is still null.
    LaunchedEffect(Unit) {
        Rx2Bus.getInstance()
            .register(GozioSdkCenterOnMe::class.java)
            .asFlow().map { it.userLocation }
            .onEach {
                val map = googleMapState.value
                if (map != null) {
                    if (!map.isMyLocationEnabled) map.isMyLocationEnabled = true
                    map.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            LatLng(it.coreLatitude, it.coreLongitude)
                        )
                    )
                }
            }
            .launchIn(this)
    }

    // Keyed only on the map, so the default camera position and location layer are applied once,
    // when the map arrives. A later change in permission does not rerun this. The zoom comes from
    // the latest outdoorData seen at that moment.
    LaunchedEffect(googleMapState.value) {
        googleMapState.value?.let { map ->
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                outdoorData.mapDefaultLatLng, mapZoomState.value.toFloat()
            )
            map.moveCamera(cameraUpdate)
            map.isMyLocationEnabled = haveUserLocationPermission
        }
    }

    // Reruns whenever the map or outdoorData changes. A null result from addMarker is skipped by
    // the safe call and leaves that POI untagged.
    LaunchedEffect(googleMapState.value, outdoorData) {
        googleMapState.value?.let { map ->
            poiMarkers.forEach { it.remove() }
            poiMarkers.clear()
            outdoorData.externalMapPOIs.forEach { poi ->
                map.addMarker(
                    MarkerOptions().position(poi.latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(mapIconHue.value))
                )?.tagMarkerAsPOI(poi = poi)?.let { poiMarkers.add(it) }
            }
        }
    }

    AndroidView(
        modifier = modifier,
        factory = {
            mapView
        },
        update = {
            if (googleMapState.value == null) {
                // awaitMap suspends until the map is ready. Storing it first lets the effects run,
                // then the click callback is attached and the caller is told the map is ready.
                coroutineScope.launch {
                    val map = mapView.awaitMap()
                    googleMapState.value = map
                    map.attachMarkerClickCallback(onMapMarkerClicked)
                    onMapReady()
                }
            }
        }
    )
}

internal fun GoogleMap.attachMarkerClickCallback(
    onMapMarkerClicked: (markerGozioMapPOI: GozioMapPOI) -> Unit
) {
    // Recenters on every clicked marker. Returning true only for POI-tagged markers consumes the
    // event, so the map's default click handling still runs for untagged ones.
    setOnMarkerClickListener {
        val gozioMapPOI = it.tag as? GozioMapPOI
        if (gozioMapPOI != null) onMapMarkerClicked(gozioMapPOI)
        moveCamera(CameraUpdateFactory.newLatLng(it.position))
        it.tag is GozioMapPOI
    }
}

private fun Marker.tagMarkerAsPOI(poi: GozioMapPOI): Marker {
    tag = poi
    return this
}

@Composable
fun rememberMapViewWithLifecycle(): MapView {
    val context = LocalContext.current
    // Remembered so that the same MapView and its native state survive recomposition.
    val mapView = remember {
        MapView(context).apply {
            id = R.id.gozioGoogleMapViewFragmentContainerView
        }
    }

    val lifecycleObserver = rememberMapLifecycleObserver(mapView)
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on the lifecycle, so a new lifecycle owner gets the observer and the old one loses it.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    return mapView
}

@Composable
fun rememberMapLifecycleObserver(mapView: MapView): LifecycleEventObserver =
    remember(mapView) {
        // Forwards each lifecycle event to the matching MapView method. ON_CREATE passes an empty
        // Bundle, so no saved map state is restored. Any other event, such as ON_ANY, throws.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> mapView.onCreate(Bundle())
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> throw IllegalStateException()
            }
        }
    }

@Composable
private fun rememberMarkerColorHue(color: Color): State<Float> =
    rememberUpdatedState(getHue(color))

/**
 * Index 0 of the HSL array is the hue in degrees, 0 to 360, which is the range defaultMarker
 * accepts. Pure blue gives 240.
 */
private fun getHue(color: Color): Float {
    val hsl = floatArrayOf(0f, 0f, 0f)
    ColorUtils.colorToHSL(argb(color), hsl)
    return hsl[0]
}

private fun argb(color: Color): Int {
    // Scales each 0 to 1 channel to 0 to 255 with rounding. For example, red 1.0 becomes 255.5,
    // which truncates to 255 and is shifted into bits 16 to 23. Alpha takes the top byte.
    val hex = (0xff * color.alpha + 0.5f).toInt() shl 24 or
            ((0xff * color.red + 0.5f).toInt() shl 16) or
            ((0xff * color.green + 0.5f).toInt() shl 8) or
            (0xff * color.blue + 0.5f).toInt()
    return hex
}
