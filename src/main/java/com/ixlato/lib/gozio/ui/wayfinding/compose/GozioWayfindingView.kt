/*
 * Renders the map screen shown while navigation is running. A bottom sheet scaffold holds the
 * current-step banner in its top bar, a header and the remaining steps in its sheet, and the
 * indoor map, map icons and an end-of-route image in its body. An exit panel or button is drawn
 * over all of it. View-model state arrives as an observable and is turned into Compose state,
 * while map callbacks and clicks go back into view-model methods. The sheet header reports its
 * measured height, which is stored once and used both for the animated peek height and for the
 * exit panel's minimum height.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.MaterialTheme
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter

import com.ixlato.lib.gozio.ui.indoor.IndoorMapListenerBase
import com.ixlato.lib.gozio.ui.indoor.IndoorMapViewCompose
import com.ixlato.lib.gozio.ui.indoor.poiLabelsFromMapKey
import com.ixlato.lib.gozio.ui.main.GozioViewConstants
import com.ixlato.lib.gozio.ui.sharedcompose.GozioBottomSheetHandle
import com.ixlato.lib.gozio.ui.sharedcompose.gozioSheetHandleHeight
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconContainer
import com.ixlato.lib.gozio.ui.toLabelWithMapKey
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingViewModel
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

import com.goziohealth.map.GZMNavStepInfo

/**
 * Fraction of the available height that the step list fills inside the sheet, passed to
 * fillMaxHeight.
 */
private const val GozioWayfindingBottomSheetHeightPerc: Float = 0.95F
/**
 * Keeps the bottom-end exit button away from the right and bottom edges.
 */
private val bottomButtonPaddingValues = PaddingValues(end = CommonSize.large, bottom = CommonSize.xLarge)
/**
 * A horizontal bias of 0 centres the content, and a vertical bias of -0.5 places it halfway
 * between TopCenter (-1) and Center (0).
 */
private val AdjustedTopCenter = BiasAlignment(0F, -0.5F)

/**
 * Main Composable for displaying wayfinding and bottom sheet items while navigation is active in
 * a map, based on incoming view state. The peek height of the bottom sheet follows the height of
 * the nav step header.
 */
@Composable
fun GozioWayfindingView(modifier: Modifier, viewModel: GozioWayfindingViewModel) {
    // Consecutive equal states are dropped here, so subscribeAsState only pushes a new value when
    // the state really changes.
    val viewStateObservable = viewModel.stateObservable.distinctUntilChanged()
    // Holds EMPTY until the observable first emits, so every read of viewState.value below always
    // has a state object.
    val viewState = viewStateObservable.subscribeAsState(GozioWayfindingViewModel.State.EMPTY)
    val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
    val wayfindingBottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)
    // Starts at 0dp, so the sheet has no peek until the nav step header has been laid out and
    // reported its height.
    val bottomSheetMinHeight = remember { mutableStateOf(0.dp) }
    // Animates from the old peek height to each newly reported height instead of jumping.
    val peekHeightOfBottomSheet = animateDpAsState(bottomSheetMinHeight.value)

    val isErrorConfirmationActive = viewState.value.showErrorConfirmation
    // Keyed on the flag, so the effect restarts only when the flag changes. The check inside means
    // only a change to true collapses the sheet. collapse suspends, which is why it runs inside a
    // LaunchedEffect.
    LaunchedEffect(isErrorConfirmationActive) {
        if (viewState.value.showErrorConfirmation) {
            wayfindingBottomSheetScaffoldState.bottomSheetState.collapse()
        }
    }

    // derivedStateOf makes readers of this value recompose only when the list switches between
    // empty and non-empty, not on every state emission.
    val showStepTopBar by remember { derivedStateOf { viewState.value.allNavSteps.isNotEmpty() } }
    Box {
        BottomSheetScaffold(
            sheetContent = {
                GozioWayfindingBottomSheetContent(
                    wayfindingBottomSheetScaffoldState,
                    viewState.value,
                    !viewState.value.showErrorConfirmation,
                ) {
                    // The height reported by the header becomes the target of the animated peek
                    // height and the minimum height of the exit panel.
                    bottomSheetMinHeight.value = it
                }
            },
            modifier = modifier,
            scaffoldState = wayfindingBottomSheetScaffoldState,
            topBar = {
                Box(contentAlignment = Alignment.TopStart) {
                    // The step banner stays hidden until at least one nav step has arrived.
                    WayfindingAnimatedVisibility(showStepTopBar) {
                        GozioWayfindingHeader(
                            modifier = Modifier.fillMaxWidth(),
                            backgroundColor = viewState.value.wayfindingStyle?.backgroundColor,
                            headerIcon = viewState.value.topSection?.icon,
                            iconBackgroundColor = viewState.value.topSection?.iconBackgroundColor,
                            headerText = viewState.value.topSection?.text,
                            specialCase = viewState.value.topSection?.specialCase,
                        )
                    }
                }
            },
            sheetShape = GozioViewConstants.bottomSheetShape,
            sheetBackgroundColor = MaterialTheme.colors.background,
            sheetContentColor = MaterialTheme.typography.body1.color,
            sheetPeekHeight = peekHeightOfBottomSheet.value,
            content = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Map
                    viewState.value?.sdkMapData?.let { sdkMapData ->
                        IndoorMapViewCompose(
                            modifier = Modifier.fillMaxSize(),
                            sdkMapData = sdkMapData,
                            mapListener = object : IndoorMapListenerBase(
                                poiLabelsFromMapKey { mapKey ->
                                    viewState.value.internalMapPois.toLabelWithMapKey(mapKey)
                                }
                            ) {
                                // The base listener handles the step first, and then the view
                                // model receives it.
                                override fun onNavStep(stepInfo: GZMNavStepInfo?) {
                                    super.onNavStep(stepInfo)
                                    viewModel.onNavStep(stepInfo)
                                }

                                // Navigation events are passed on as off-route information.
                                override fun onNavEvent(navEvent: Int, iconIndex: Int, text: String?) {
                                    super.onNavEvent(navEvent, iconIndex, text)
                                    viewModel.setUserOffRouteEventInfo(navEvent, iconIndex, text)
                                }
                            },
                            clickedCenterOnMe = false
                        ) { allNavSteps ->
                            viewModel.onReceiveNavSteps(allNavSteps)
                        }
                    }
                    // Icons come from the state's right-hand alignment group, and each click is
                    // passed on with its argument.
                    GozioMapIconContainer(
                        leftColumnIcons = listOf(),
                        rightcolumnIcons = viewState.value.mapIconsRight,
                    ) {
                        viewModel.onMapIconClick(it)
                    }
                    // Image shown at the end of a nav route
                    val painter = rememberAsyncImagePainter(
                        model = viewState.value.wayfindingEndNavigationImage
                    )
                    // The painter's current load state goes to the border modifier, so the frame
                    // appears only when the image has loaded.
                    EndNavigationImage(painter, Modifier.align(AdjustedTopCenter), painter.state)
                }
            }
        )
        // Declared after the scaffold in the same Box, so it draws on top of it. It gets the raw
        // measured height, not the animated one.
        WayfindingExitView(
            viewState.value,
            bottomSheetMinHeight.value,
            viewModel::onBottomButtonClicked,
            viewModel::onClickExitFromExitConfirmation,
            viewModel::onClickResumeFromExitConfirmation,
        )
    }
}

@Composable
private fun EndNavigationImage(
    painter: AsyncImagePainter,
    modifier: Modifier,
    state: AsyncImagePainter.State
) {
    // The empty contentDescription gives this image no spoken label.
    Image(
        painter = painter,
        contentDescription = "",
        modifier = modifier
            .padding(CommonSize.large)
            .clip(RoundedCornerShape(CommonSize.default))
            .borderWithImageStateManagement(state)
    )
}

/**
 * Only a successful load gets a visible white rounded border. Loading, empty and error states get
 * a zero-width border, so no frame shows around a missing image.
 */
private fun Modifier.borderWithImageStateManagement(
    state: AsyncImagePainter.State
): Modifier = when (state) {
    is AsyncImagePainter.State.Loading -> border(0.dp, Color.Unspecified)
    is AsyncImagePainter.State.Empty -> border(0.dp, Color.Unspecified)
    is AsyncImagePainter.State.Error -> border(0.dp, Color.Unspecified)
    is AsyncImagePainter.State.Success ->
        border(CommonSize.small, Color.White, RoundedCornerShape(CommonSize.default))
}

/**
 * Composable for the [BottomSheetScaffold] content: a handle, a header for nav step info and the
 * remaining nav steps.
 */
@Composable
private fun GozioWayfindingBottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    viewState: GozioWayfindingViewModel.State,
    enableClickHandleToExpand: Boolean,
    onNavStepHeaderLayout: (Dp) -> Unit,
) {
    // When enableClickHandleToExpand is false, which happens while the error confirmation shows,
    // tapping the handle does not expand the sheet.
    GozioBottomSheetHandle(
        scaffoldState.bottomSheetState,
        enableClickHandleToExpand = enableClickHandleToExpand
    )
    LazyColumn(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight(GozioWayfindingBottomSheetHeightPerc)
    ) {
        item {
            // The reported height is the header's measured height plus the handle height plus
            // CommonSize.xLarge. For example, an 80dp header reports 80dp + gozioSheetHandleHeight
            // + xLarge, which is enough for the peek to show the handle and the whole header. With
            // no header, nothing is reported and the peek stays at its last value.
            viewState.navStepHeader?.let { navStepHeaderData ->
                GozioNavStepHeaderView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
                    locationName = navStepHeaderData.locationName,
                    locationAddress = navStepHeaderData.locationAddress,
                    locationDistance = navStepHeaderData.locationDistance,
                    locationEta = navStepHeaderData.locationEta,
                    onHeaderMeasuredHeight = { onNavStepHeaderLayout(it + gozioSheetHandleHeight + CommonSize.xLarge) }
                )
            }
        }
        // The second argument is false only for the last step. With three steps, indices 0 and 1
        // pass true and index 2 passes false. An empty list adds no items.
        viewState.remainingNavSteps.forEachIndexed { index, item ->
            gozioWayfindingStepItem(item, index != viewState.remainingNavSteps.size - 1)
        }
    }
}

@Composable
private fun BoxScope.WayfindingExitView(
    state: GozioWayfindingViewModel.State,
    peekHeightOfBottomSheet: Dp,
    onExitClicked: () -> Unit,
    onConfirmExitClicked: () -> Unit,
    onResumeClicked: () -> Unit,
) {
    // The confirmation panel replaces the bottom button, so the two never show together.
    if (state.showErrorConfirmation) {
        val header = state.wayfindingStyle?.exitConfirmation?.header
        val positiveButton = state.wayfindingStyle?.exitConfirmation?.positiveButton
        val negativeButton = state.wayfindingStyle?.exitConfirmation?.negativeButton
        // With neither button configured nothing is drawn, not even the header, and the bottom
        // button stays hidden as well.
        if (positiveButton == null && negativeButton == null) return
        // The minimum height of peek height plus CommonSize.default makes the panel cover the
        // sheet's peek area. The !! below cannot fail here: at least one button is non-null, and
        // both buttons are read through wayfindingStyle.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = peekHeightOfBottomSheet + CommonSize.default)
                .align(Alignment.BottomCenter)
                .backgroundFromCommonColor(state.wayfindingStyle!!.backgroundColor)
                .padding(vertical = CommonSize.large, horizontal = CommonSize.large),
            verticalArrangement = Arrangement.spacedBy(CommonSize.large),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (header != null) {
                header.toCompose()
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
                verticalAlignment = Alignment.Top,
            ) {
                // The positive button resumes navigation and the negative button confirms the
                // exit. Each has weight 1, so two buttons share the row equally and a single
                // button fills it.
                positiveButton?.toComposeIgnoreAction(modifier = Modifier
                    .weight(1f)
                    .padding(CommonSize.default)) { onResumeClicked() }
                negativeButton?.toComposeIgnoreAction(modifier = Modifier
                    .weight(1f)
                    .padding(CommonSize.default)) { onConfirmExitClicked() }
            }
        }
    } else {
        // The exit button shows only when the state provides one. Its click starts the exit flow
        // in the view model rather than exiting directly.
        state.bottomButton?.let { buttonModel ->
            buttonModel.toComposeIgnoreAction(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottomButtonPaddingValues)
            ) { onExitClicked() }
        }
    }
}
