/*
 * Composes the sheet body of the main map view: a drag handle, then an indoor or outdoor sheet
 * picked from the view model state's current view type, then an optional branding line. Search and
 * action callbacks from the child sheet go to GozioMainViewModel. Expanding and collapsing the
 * sheet are suspend calls, so they run in the supplied coroutine scope. The child sheet writes the
 * shared peek height state, which the enclosing scaffold reads for its collapsed height. Until the
 * state exists and the view type is Indoor or Outdoor, only the handle and branding can show.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.ui.indoor.IndoorBottomSheet
import com.ixlato.lib.gozio.ui.outdoor.OutdoorBottomSheet
import com.ixlato.lib.gozio.ui.sharedcompose.GozioBottomSheetHandle
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toComposeWithAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sheet content of the Gozio main view: the sheet handle, the indoor or outdoor sheet
 * for the current view type and the Gozio branding.
 */
@Suppress("LongParameterList")
@Composable
fun ColumnScope.BottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    viewModelState: State<GozioMainViewModel.State?>,
    permissionRequestLauncher: ActivityResultLauncher<Array<String>>?,
    peekHeightState: MutableState<Dp>,
    viewModel: GozioMainViewModel,
    coroutineScope: CoroutineScope
) {
    // While the view model state is still null, both the setup and disclosure flags fall back to
    // false, so the handle is always drawn.
    GozioBottomSheetHandle(
        bottomSheetState = scaffoldState.bottomSheetState,
        isSetUp = viewModelState.value?.hasBeenSetUp ?: false,
        permissionRequestLauncher = permissionRequestLauncher,
        disclosureDenied = viewModelState.value?.disclosureDenied ?: false,
    )

    // A null state or the Uninitialized view type shows no sheet body, and the else branch does
    // the same for any other view type.
    when (viewModelState.value?.currentViewType) {
        is GozioViewType.Indoor -> {
            // The state is read again here because the smart cast from the when subject does not
            // carry over; let gives the sheet a non-null reference.
            viewModelState.value?.let { state ->
                IndoorBottomSheet(
                    state = state,
                    setPeekHeightValue = { peekHeightState.value = it },
                    onEmptyStateClearClicked = {
                        viewModel.onSearchUpdated(searchQuery = emptySet())
                        coroutineScope.launch {
                            // Clearing the search sends an empty query set to the view model
                            // first, then collapses the sheet in a coroutine, since collapse
                            // suspends for its animation.
                            scaffoldState.bottomSheetState.collapse()
                        }
                    },
                    onSearchUpdated = {
                        viewModel.onSearchUpdated(searchQuery = it)
                        coroutineScope.launch {
                            // The sheet expands only from the collapsed state, so typing into a
                            // sheet that is already expanded leaves it where it is.
                            if (scaffoldState.bottomSheetState.isCollapsed) {
                                scaffoldState.bottomSheetState.expand()
                            }
                        }
                    },
                    onSuggestedSearchChange = {
                        coroutineScope.launch {
                            // launch returns at once, so the view model gets the suggested search
                            // without waiting for the expand animation to finish.
                            if (scaffoldState.bottomSheetState.isCollapsed) {
                                scaffoldState.bottomSheetState.expand()
                            }
                        }

                        viewModel.onSuggestedSearchUpdated(suggestedSearch = it)
                    },
                    onSearchIME = { search, text ->
                        viewModel.onSearchFromIme(suggestedSearch = search, searchQuery = text)
                    },
                    onItemClick = { _, action ->
                        viewModel.handleAction(action = action)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .animateContentSize()
                )
            }
        }
        is GozioViewType.Outdoor -> {
            // The callbacks are wired exactly as in the indoor branch, and only the sheet
            // composable differs.
            viewModelState.value?.let { state ->
                OutdoorBottomSheet(
                    state = state,
                    setPeekHeightValue = { peekHeightState.value = it },
                    onEmptyStateClearClicked = {
                        viewModel.onSearchUpdated(searchQuery = emptySet())
                        coroutineScope.launch {
                            scaffoldState.bottomSheetState.collapse()
                        }
                    },
                    onSearchUpdated = {
                        viewModel.onSearchUpdated(searchQuery = it)
                        coroutineScope.launch {
                            if (scaffoldState.bottomSheetState.isCollapsed) {
                                scaffoldState.bottomSheetState.expand()
                            }
                        }
                    },
                    onSuggestedSearchChange = {
                        coroutineScope.launch {
                            if (scaffoldState.bottomSheetState.isCollapsed) {
                                scaffoldState.bottomSheetState.expand()
                            }
                        }

                        viewModel.onSuggestedSearchUpdated(suggestedSearch = it)
                    },
                    onSearchIME = { search, text ->
                        viewModel.onSearchFromIme(suggestedSearch = search, searchQuery = text)
                    },
                    onItemClick = { _, action ->
                        viewModel.handleAction(action = action)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .animateContentSize()
                )
            }
        }
        is GozioViewType.Uninitialized, null -> Unit
        else -> Unit
    }

    // Branding is drawn only when the state carries gozioBranding. A tap logs the EulaTap
    // analytics event before the action goes to the view model. The ColumnScope receiver is what
    // lets the text be centred horizontally.
    viewModelState.value?.gozioBranding?.let { text ->
        text.toComposeWithAction(
            onClick = { action ->
                DhTrackerSingleton.sendEvent(GozioAnalyticEvents.EulaTap)
                viewModel.handleAction(action)
            },
            modifier = Modifier
                .padding(
                    bottom = CommonSize.large,
                )
                .align(alignment = Alignment.CenterHorizontally)
        )
    }
}
