/*
 * The sections of the wayfinding main screen that WayfindingMainView lays out: the selection
 * fields (building, start and end point, with the swap icon and the errors shown once the start
 * button was tapped), the route actions (the avoid-stairs switch) and the start button's click,
 * which checks the selections and asks the view model for the route.
 */
package com.ixlato.lib.wayfinding.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.wayfinding.R

@Composable
internal fun WayfindingSelectionFields(
    backgroundColor: Color,
    state: WayfindingMainViewModel.State,
    viewModel: WayfindingMainViewModel,
    isStartPointNull: Boolean,
    performRouteButtonClicked: MutableState<Boolean>,
    isEndPointNull: Boolean,
    isStartEqualToEnd: Boolean,
    onBuildingSelected: (Set<FilterParamValue>) -> Unit,
    onSearchAction: () -> Unit,
    onWaypointsSwapClick: () -> Unit,
    onSelectStartPointClick: () -> Unit,
    onSelectEndPointClick: () -> Unit,
) {
    // Errors show only after a tap on the start button; two equal points mark the end field.
    val showErrors = performRouteButtonClicked.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(CommonSize.large),
        verticalArrangement = Arrangement.spacedBy(CommonSize.default)
    ) {
        // A building choice is offered only when there is more than one building.
        if (state.buildings.size > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(CommonSize.small)) {
                state.buildings.forEach { building ->
                    TextButton(onClick = {
                        onBuildingSelected(setOf(FilterParamString(BUILDING_PARAM_KEY, building.id.toString())))
                    }) {
                        Text(
                            text = building.name.orEmpty(),
                            fontWeight = if (building.id == state.buildingSelectionId) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
        WayfindingTextField(
            placeholderText = state.screenStrings.selectStart.orEmpty(),
            text = state.startSelection?.name.orEmpty(),
            swapIconConfig = onWaypointsSwapClick,
            onClick = onSelectStartPointClick,
            showError = showErrors && isStartPointNull,
            errorMessage = stringResource(R.string.wayfinding_main_error_no_start)
        )
        WayfindingTextField(
            placeholderText = state.screenStrings.selectEnd.orEmpty(),
            text = state.endSelection?.name.orEmpty(),
            onClick = onSelectEndPointClick,
            showError = showErrors && (isEndPointNull || (!isStartPointNull && isStartEqualToEnd)),
            errorMessage = if (isEndPointNull) {
                stringResource(R.string.wayfinding_main_error_no_end)
            } else {
                stringResource(R.string.wayfinding_main_error_same_points)
            }
        )
    }
}

@Composable
internal fun WayfindingRouteActions(
    state: WayfindingMainViewModel.State,
    viewModel: WayfindingMainViewModel,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = CommonSize.large),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = state.screenStrings.avoidStairs.orEmpty(),
            color = MaterialTheme.colors.onBackground
        )
        Switch(
            checked = state.avoidStairs,
            onCheckedChange = { viewModel.onAvoidStairsToggled(it) }
        )
    }
}

/**
 * The start button's click: marks the button as tapped (so the fields show their errors) and,
 * when both points are chosen and differ, asks for the route.
 */
internal class WayfindingMainViewStartClick(
    private val didClickStart: MutableState<Boolean>,
    private val isStartSelectionEmpty: Boolean,
    private val isEndSelectionEmpty: Boolean,
    private val areBothSelectionsSame: Boolean,
    private val viewModel: WayfindingMainViewModel,
    private val state: WayfindingMainViewModel.State,
) : (CommonButton, CommonAction?) -> Unit {
    override fun invoke(button: CommonButton, action: CommonAction?) {
        didClickStart.value = true
        val start = state.startSelection
        val end = state.endSelection
        if (!isStartSelectionEmpty && !isEndSelectionEmpty && !areBothSelectionsSame && start != null && end != null) {
            viewModel.onStartButtonClicked(state.buildingSelectionId, start, end, state.avoidStairs)
        }
    }
}

private const val BUILDING_PARAM_KEY = "building_id"
