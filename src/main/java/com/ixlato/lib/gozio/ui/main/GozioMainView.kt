/*
 * Builds the main map screen as two nested sheets: a modal sheet showing a selected item's detail,
 * laid over a scaffold whose bottom sheet holds the search list (BottomSheetContent) and whose body
 * holds the map (GozioMainViewContent). The view model's state stream decides what each sheet shows
 * and whether the modal is open. User actions flow back into the view model's handlers. A close
 * event from the Rx bus collapses the list sheet. The list sheet's peek height is measured by its
 * content and animated toward each new value.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.rxbus.GozioMainCloseBottomSheetEvent
import com.ixlato.lib.rx2.bus.Rx2Bus
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun GozioMainView(
    modifier: Modifier = Modifier,
    viewModel: GozioMainViewModel,
    haveUserLocationPermission: Boolean,
    permissionRequestLauncher: ActivityResultLauncher<Array<String>>? = null
) {
    // The modal starts Expanded and skips the half-expanded stop, so it is either fully shown or
    // hidden. The detail-params effect below hides it on first composition, because the state is
    // still null then.
    val modalState: ModalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Expanded,
        skipHalfExpanded = true
    )
    val sheetState: BottomSheetScaffoldState = rememberBottomSheetScaffoldState()
    // Starts at 0 dp, so the list sheet peeks nothing until its content has been measured.
    val peekHeightState: MutableState<Dp> = remember { mutableStateOf(0.dp) }
    // Each new measured height is animated, so the peek edge slides rather than jumps.
    val animatedPeekHeight: Dp by animateDpAsState(peekHeightState.value)
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // Stays null until the first emission. distinctUntilChanged drops consecutive equal states, so
    // a repeated state triggers no recomposition.
    val viewModelState: State<GozioMainViewModel.State?> = viewModel.stateObservable
        .distinctUntilChanged()
        .subscribeAsState(null)

    // derivedStateOf makes readers react only when the Boolean flips. It is false while the state
    // is null or the view type is Uninitialized.
    val viewIsSetup: State<Boolean> = remember {
        derivedStateOf {
            viewModelState.value?.let { it.currentViewType != GozioViewType.Uninitialized } ?: false
        }
    }

    // Each accepted close event maps to a new value so the collapse effect below restarts
    val forceCloseState: Long by Rx2Bus.getInstance().register(GozioMainCloseBottomSheetEvent::class.java)
        .filter { sheetState.bottomSheetState.isExpanded && viewIsSetup.value }
        .map { System.currentTimeMillis() }
        .subscribeAsState(0L)

    // Keyed on the mapped timestamp, so every accepted close event restarts the effect. The
    // initial key of 0L also runs the collapse once at first composition.
    LaunchedEffect(key1 = forceCloseState) {
        sheetState.bottomSheetState.collapse()
    }

    // Restarts only when detailParams changes. Non-null params open the modal and null params
    // close it.
    LaunchedEffect(key1 = viewModelState.value?.detailParams) {
        if (viewModelState.value?.detailParams != null) {
            modalState.show()
        } else {
            modalState.hide()
        }
    }

    // Whether the modal was hidden by a user gesture or by the effect above, becoming invisible is
    // always reported to the view model as a dismissal.
    LaunchedEffect(key1 = modalState.isVisible) {
        if (!modalState.isVisible) {
            viewModel.onDetailViewDismissed()
        }
    }

    val ourBottomSheetShape: Shape = GozioViewConstants.bottomSheetShape

    // The modal wraps the whole scaffold, so the detail sheet covers both the list and the map.
    ModalBottomSheetLayout(
        sheetState = modalState,
        sheetContent = {
            ModalDetailSheet(
                detailParams = viewModelState.value?.detailParams,
                handleAction = { action -> viewModel.handleAction(action) },
                onCloseClick = {
                    viewModel.onDetailViewDismissed()
                }
            )
        },
        sheetShape = ourBottomSheetShape
    ) {
        BottomSheetScaffold(
            modifier = modifier,
            scaffoldState = sheetState,
            sheetPeekHeight = animatedPeekHeight,
            sheetShape = GozioViewConstants.bottomSheetShape,
            sheetBackgroundColor = MaterialTheme.colors.background,
            sheetContentColor = MaterialTheme.typography.body1.color,
            // Bottom list view content
            sheetContent = {
                BottomSheetContent(
                    scaffoldState = sheetState,
                    viewModelState = viewModelState,
                    permissionRequestLauncher = permissionRequestLauncher,
                    peekHeightState = peekHeightState,
                    viewModel = viewModel,
                    coroutineScope = coroutineScope
                )
            }
        ) {
            GozioMainViewContent(
                viewModelState = viewModelState,
                viewModel = viewModel,
                haveUserLocationPermission = haveUserLocationPermission
            )
        }
    }
}

/**
 * Shows the detail view for non-null params and a placeholder otherwise.
 */
@Composable
internal fun ModalDetailSheet(
    detailParams: GozioMainDetailParams?,
    handleAction: (CommonAction) -> Unit,
    onCloseClick: () -> Unit
) {
    when (detailParams) {
        null -> {
            // Gives the modal sheet content a non-zero height while no detail is selected.
            Spacer(modifier = Modifier.defaultMinSize(minHeight = 1.dp))
        }

        else -> {
            // The progress is fixed at 1.0f, so the detail image always shows at its full height.
            GozioMapSelectionDetailView(
                detailParams = detailParams,
                bottomSheetProgress = 1.0f,
                handleAction = handleAction,
                onCloseClick = onCloseClick
            )
        }
    }
}
