/*
 * Builds the main map screen as two nested sheets: a modal sheet showing a selected item's detail,
 * laid over a scaffold whose bottom sheet holds the selection list and whose body holds the map.
 * The view model's state stream decides what each sheet shows and whether the modal is open. User
 * actions flow back into the view model's handlers. A close event from the Rx bus collapses the
 * list sheet. The list sheet's peek height is measured from its laid-out content and animated
 * toward each new value.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.rxbus.GozioMainCloseBottomSheetEvent
import com.ixlato.lib.rx2.bus.Rx2Bus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // Starts at 0 dp, so the list sheet peeks nothing until onGloballyPositioned has measured its
    // content.
    var collapsedSheetVisibleHeight: Dp by remember { mutableStateOf(0.dp) }
    // Each new measured height is animated, so the peek edge slides rather than jumps.
    val animateCollapsedSheetVisibleHeight: Dp by animateDpAsState(collapsedSheetVisibleHeight)
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // Stays null until the first emission. distinctUntilChanged drops consecutive equal states, so
    // a repeated state triggers no recomposition.
    val viewModelState: GozioMainViewModel.State? by viewModel.stateObservable
        .distinctUntilChanged()
        .subscribeAsState(null)

    // derivedStateOf makes readers react only when the Boolean flips. It is false while the state
    // is null or the view type is Uninitialized.
    val viewIsSetup: State<Boolean> = remember {
        derivedStateOf {
            viewModelState?.let { it.currentViewType != GozioViewType.Uninitialized } ?: false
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
    LaunchedEffect(key1 = viewModelState?.detailParams) {
        if (viewModelState?.detailParams != null) {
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
                detailParams = viewModelState?.detailParams,
                handleAction = { action ->
                    if (action is GozioSelectionDetailAction.CloseView) {
                        // CloseView takes the same dismissal path as the close button instead of
                        // going to the generic detail handler.
                        viewModel.onDetailViewDismissed()
                    } else {
                        viewModel.handleSelectionDetailViewAction(action)
                    }
                },
                onCloseClick = {
                    viewModel.onDetailViewDismissed()
                }
            )
        },
        sheetShape = ourBottomSheetShape
    ) {
        // The peek height is the animated measurement, so the collapsed sheet shows exactly the
        // measured part of the list.
        BottomSheetScaffold(
            modifier = modifier,
            scaffoldState = sheetState,
            sheetPeekHeight = animateCollapsedSheetVisibleHeight,
            sheetShape = GozioViewConstants.bottomSheetShape,
            sheetBackgroundColor = MaterialTheme.colors.background,
            sheetContentColor = MaterialTheme.typography.body1.color,
            // Bottom list view content
            sheetContent = {
                val handleSelectionViewAction =
                    remember(sheetState, viewModel, viewModelState) {
                        { action: GozioSelectionViewAction ->
                            if (action is GozioSelectionViewAction.ShowListView) {
                                // ShowListView is handled here by expanding the sheet and never
                                // reaches the view model. expand suspends, so it runs in the
                                // composition's coroutine scope.
                                coroutineScope.launch {
                                    sheetState.bottomSheetState.expand()
                                }
                            } else {
                                viewModel.handleSelectionViewAction(action)
                            }
                        }
                    }
                val density = LocalDensity.current

                GozioSelectionView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 550.dp)
                        .onGloballyPositioned { coordinates ->
                            // The current peek height is the height of the layout minus the top offset
                            // of the bottom sheet's contents
                            with(density) {
                                // Suppose the content is 500 dp tall and sits at y = 100 dp, with
                                // an inner offset of 16 dp and a corner radius of 24 dp. The
                                // result is 500 - (100 + 16 - 24) = 408 dp of peek height.
                                collapsedSheetVisibleHeight = coordinates.size.height.toDp() -
                                        (coordinates.positionInParent().y.toDp() +
                                                GozioViewConstants.bottomSheetInnerVerticalOffset
                                                - GozioViewConstants.bottomSheetCornerRadius)
                            }
                        },
                    viewExpanded = sheetState.bottomSheetState.isExpanded,
                    params = viewModelState?.selectionParams,
                    onItemClick = viewModel::onListItemSelected,
                    handleAction = handleSelectionViewAction,
                    mapMode = viewModelState?.currentMapMode ?: GozioMapMode.MapView,
                    requestLocationPermission = {
                        if (sheetState.bottomSheetState.isCollapsed) {
                            // A collapsed sheet is expanded before the permission prompt opens. If
                            // no launcher was passed, only this expansion happens.
                            coroutineScope.launch {
                                sheetState.bottomSheetState.expand()
                            }
                        }
                        permissionRequestLauncher?.launch(GozioViewConstants.locationPermissions)
                    }
                )
            }
        ) {
            // The map passes its actions straight to the view model, so a ShowListView from here
            // is not turned into a sheet expansion the way the list's handler does it.
            GozioMapSelectionView(
                modifier = Modifier.fillMaxSize(),
                params = viewModelState?.selectionParams,
                handleAction = viewModel::handleSelectionViewAction,
                haveUserLocationPermission = haveUserLocationPermission,
                currentMapMode = viewModelState?.currentMapMode ?: GozioMapMode.MapView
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
            // The visible percent is fixed at 1.0f, so the detail view always treats the map as
            // fully visible.
            GozioMapSelectionDetailView(
                params = detailParams,
                selectionViewMapVisiblePercent = 1.0f,
                handleAction = handleAction,
                onCloseClick = onCloseClick
            )
        }
    }
}
