/*
 * Renders the wayfinding main screen from the view model's state stream as a lazy column with
 * three sections: selection fields, route actions and route results. Each section gets the same
 * state snapshot and the same derived flags, so they all agree on whether the start or end point
 * is missing or whether both are equal. A remembered route-request flag is shared between the
 * selection fields and the results section. User actions go straight to the view model's handlers.
 */
package com.ixlato.lib.wayfinding.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.textfield.CommonClickableTextField
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.LocalCommonTheme

@Composable
fun WayfindingMainView(viewModel: WayfindingMainViewModel) {
    // Nothing is shown until the first state has been emitted.
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return

    // Kept across recompositions, so a new state emission does not reset it; both the fields and
    // the results sections receive this same mutable holder.
    val performRouteButtonClicked = remember { mutableStateOf(false) }
    val isStartPointNull = state.startSelection == null
    val isEndPointNull = state.endSelection == null
    // This is also true when both selections are null.
    val isStartEqualToEnd = state.startSelection == state.endSelection

    // Uses the theme's search background variant, or the standard Material background when no
    // variant is configured.
    val backgroundVariantSearch = LocalCommonTheme.current.backgroundVariantSearch?.getColorCompose()
        ?: MaterialTheme.colors.background

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonSize.large)
    ) {
        item {
            WayfindingSelectionFields(
                backgroundVariantSearch,
                state,
                viewModel,
                isStartPointNull,
                performRouteButtonClicked,
                isEndPointNull,
                isStartEqualToEnd,
                onBuildingSelected = viewModel::onBuildingSelected,
                onSearchAction = { },
                onWaypointsSwapClick = { viewModel.onWaypointsSwapClick() },
                onSelectStartPointClick = { viewModel.onSelectStartPointClicked() },
                onSelectEndPointClick = { viewModel.onSelectEndPointClicked() }
            )
        }

        item {
            WayfindingRouteActions(state, viewModel)
        }

        item {
            WayfindingMainViewItemContent(
                state,
                performRouteButtonClicked,
                isStartPointNull,
                isEndPointNull,
                isStartEqualToEnd,
                viewModel
            )
        }
    }
}

@Composable
internal fun WayfindingTextField(
    placeholderText: String,
    text: String,
    swapIconConfig: (() -> Unit)? = null,
    onClick: () -> Unit,
    showError: Boolean,
    errorMessage: String
) {
    // The field's onClick handles taps on the field itself, while the swap icon gets its own click
    // from swapIconConfig.
    CommonClickableTextField(
        modifier = Modifier.fillMaxWidth(),
        // An empty field (nothing picked yet) shows the placeholder label.
        fieldValue = text.ifEmpty { null },
        placeholderText = placeholderText,
        onClick = onClick,
        trailingIcon = { modifier ->
            swapIconConfig?.let {
                // With a null contentDescription, accessibility services do not announce the icon.
                Image(
                    Icons.Default.SwapVert,
                    modifier = modifier.circleRippleClickable(onClick = it),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
                )
            }
        },
        isErrorValue = showError,
        errorMessage = errorMessage,
    )
}
