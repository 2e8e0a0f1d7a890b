/*
 * Draws the main map screen from view-model state: a full-size Box shows an indoor or outdoor map,
 * picked by the current view type, under a map-icon overlay. The indoor map gets a listener built
 * from the state, the view model and the POI labels. The outdoor map gets a remembered
 * map-ready handler that sets a local flag. Selections and icon clicks go to the view model.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.ixlato.lib.gozio.rxbus.GozioMainCloseBottomSheetEvent
import com.ixlato.lib.gozio.ui.indoor.IndoorMapViewCompose
import com.ixlato.lib.gozio.ui.indoor.poiLabelsFromMapKey
import com.ixlato.lib.gozio.ui.outdoor.OutdoorMapView
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconContainer
import com.ixlato.lib.rx2.bus.Rx2Bus

@Composable
internal fun GozioMainViewContent(
    viewModelState: State<GozioMainViewModel.State?>,
    viewModel: GozioMainViewModel,
    haveUserLocationPermission: Boolean,
) {
    // Held across recompositions so the map-ready handler below keeps seeing the same flag object.
    val outdoorMapReady = remember { mutableStateOf(false) }
    // Reading value subscribes this composable to the state, so each new view-model state
    // recomposes the screen.
    val state = viewModelState.value
    Box(modifier = Modifier.fillMaxSize()) {

        when (state?.currentViewType) {
            is GozioViewType.Indoor -> {
                // Missing indoor data or SDK map data leaves the indoor case empty instead of
                // failing.
                state.indoorData?.sdkMapData?.also { sdkMapData ->
                    IndoorMapViewCompose(
                        modifier = Modifier.fillMaxSize(),
                        sdkMapData = sdkMapData,
                        mapListener = PoiSelectionListener(
                            state,
                            viewModel,
                            mapKeyLabelLookup = poiLabelsFromMapKey(MapKeyLabelLookup(state)),
                        ),
                        clickedCenterOnMe = state.clickedCenterOnMe,
                    )
                }
            }
            is GozioViewType.Outdoor -> {
                state.outdoorData?.also { outdoorData ->
                    OutdoorMapView(
                        modifier = Modifier.fillMaxSize(),
                        outdoorData = outdoorData,
                        haveUserLocationPermission = haveUserLocationPermission,
                        onMapReady = remember(outdoorMapReady) {
                            // Keyed on the flag object, which stays the same, so the handler is
                            // built once and reused.
                            OutdoorMapReadySetter(outdoorMapReady)
                        },
                        onMapMarkerClicked = { mapPoi ->
                            // Close the bottom sheet before handing the selection to the view model.
                            Rx2Bus.getInstance().post(GozioMainCloseBottomSheetEvent)
                            viewModel.onExternalMapSelection(mapPoi)
                        },
                    )
                }
            }
            is GozioViewType.Uninitialized,
            null -> {
            }
            else -> {
            }
        }
        // Declared after the map, so the Box stacks the icons above it; a null state gives empty
        // icon lists.
        GozioMapIconContainer(
            leftColumnIcons = state?.mapIconsLeft ?: emptyList(),
            rightcolumnIcons = state?.mapIconsRight ?: emptyList(),
            onMapIconClick = { it -> viewModel.onMapIconClick(it) },
        )
    }
}
