/*
 * Renders a bottom sheet that lets the user pick a floor, driven by the state stream of
 * GozioMainViewModel. FloorSelectionSheetView subscribes to that state, always draws the sheet
 * handle, and hands the buildings and style to FloorSelectionViewInternal once indoor data is
 * present. The internal view shows one building's floors directly, or a close button plus
 * name-sorted buildings whose floors appear only when the building is expanded. A floor tap
 * reports the floor and its building to the view model, then closes the sheet.
 */
package com.ixlato.lib.gozio.ui.floors

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.gozio.ui.sharedcompose.GozioBottomSheetHandle
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle

@Composable
internal fun FloorSelectionSheetView(
    modifier: Modifier = Modifier,
    onCloseClick: () -> Unit,
    viewModel: GozioMainViewModel
) {
    // Yields null until the observable first emits, and each later emission recomposes the sheet
    // with the new state.
    val state = viewModel.stateObservable.subscribeAsState(null).value

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Drawn before the data check so the handle stays visible while indoor data is missing.
        GozioBottomSheetHandle(isSetUp = true)
        // Column is inline, so this return leaves the whole composable, leaving only the handle on
        // screen.
        if (state?.indoorData == null) {
            return
        }
        FloorSelectionViewInternal(modifier, onCloseClick, state.style, state.indoorData.buildings) { floor, building ->
            viewModel.onClickFloor(floor, building)
            // Closing runs after the view model has been told about the choice, so every floor
            // pick also dismisses the sheet.
            onCloseClick()
        }
    }
}

@Composable
private fun FloorSelectionViewInternal(
    modifier: Modifier,
    onCloseClick: () -> Unit,
    style: GozioStyle?,
    list: List<MapBuilding>,
    selectedFloor: (MapBuilding.Floor, MapBuilding) -> Unit
) {
    // The sorted copy is used only by the multi-building branch; the single-building branch reads
    // the unsorted list.
    val buildingList = list.sortedBy { it.name }
    // With exactly one building there is no close button or building header. An empty list falls
    // to the other branch and shows only the close button.
    if (list.size == 1) {
        val floors = list.first()

        LazyColumn(modifier) {
            for (floor in floors.floors) {
                item {
                    FloorView(Modifier.clickable { selectedFloor(floor, floors) }, style, floor)
                }
            }
        }
    } else {
        LazyColumn(modifier) {
            item {
                IconButton(onClick = onCloseClick) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
            for (building in buildingList) {
                item {
                    Column {
                        var expanded by remember(building) { mutableStateOf(building.expanded) }
                        BuildingView(Modifier.clickable { expanded = !expanded }, building, style, expanded)
                        // Floors start shown per the expanded flag carried by each building in
                        // the state, and tapping the header toggles them.
                        if (expanded) {
                            for (floor in building.floors) {
                                // Floors are laid out inside the building's single lazy item
                                // rather than as separate lazy items.
                                FloorView(Modifier.clickable { selectedFloor(floor, building) }, style, floor)
                            }
                        }
                    }
                }
            }
        }
    }
}

///
/// Floor View
///

@Composable
private fun FloorView(modifier: Modifier, style: GozioStyle?, floor: MapBuilding.Floor) {
    Row(
        modifier = modifier.padding(
                top = CommonSize.default,
                end = CommonSize.large,
                bottom = CommonSize.default
        ),
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // onClick is null so the row's clickable modifier handles taps, and the button only
        // mirrors floor.selected.
        RadioButton(
                selected = floor.selected,
                onClick = null,
                colors = RadioButtonDefaults.colors(MaterialTheme.colors.primary)
        )
        // Any null along the style chain reaches toStyle as null.
        Text(floor.name, style = style?.sharedStyles?.floorItemTextStyle.toStyle())
    }
}

@Composable
internal fun BuildingView(modifier: Modifier, building: MapBuilding, style: GozioStyle?, expanded: Boolean = building.expanded) {
    Row(
        modifier = modifier.padding(
                horizontal = CommonSize.large,
                vertical = CommonSize.default
        ),
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the name fill the remaining width, keeping the arrow at the row's end.
        Text(building.name, modifier = Modifier.weight(1f), style = style?.sharedStyles?.floorItemTextStyle.toStyle())
        // The arrow points up while the building is expanded and down while collapsed.
        Image(
                if (expanded) Icons.Filled.KeyboardArrowUp
                else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                colorFilter = ColorFilter.tint(Color.Gray)
        )
    }
}
