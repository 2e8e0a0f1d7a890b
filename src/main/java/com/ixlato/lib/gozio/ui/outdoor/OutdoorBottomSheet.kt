/*
 * The outdoor bottom sheet: as IndoorBottomSheet, with the search styling from the outdoor section.
 */
package com.ixlato.lib.gozio.ui.outdoor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.gozio.ui.sharedcompose.GozioBottomSheet
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue

/**
 * The sheet holds no state of its own: every value is read from the view model's state, and every
 * user event goes back up through the callbacks.
 */
@Suppress("LongParameterList")
@Composable
fun OutdoorBottomSheet(
    modifier: Modifier,
    state: GozioMainViewModel.State,
    onEmptyStateClearClicked: () -> Unit,
    onSearchUpdated: (Set<FilterParamValue>) -> Unit,
    onSuggestedSearchChange: (GozioStyle.SuggestedSearch?) -> Unit,
    onSearchIME: (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit,
    onItemClick: (CommonLazyItem, action: CommonAction) -> Unit,
    setPeekHeightValue: (Dp) -> Unit
) {
    // The search styling comes from the outdoor section of the style, while the suggested-search
    // style, header text style and sheet background come from the shared styles. Each of these is
    // null while state.style is null. The title of the items is resolved from a string resource
    // only when itemTitleRes is set, and is null otherwise. The current query and the selected
    // suggested search are both read from state.searchState.
    GozioBottomSheet(
        modifier = modifier,
        currentSearch = state.searchState.searchQuery,
        onSearchUpdated = onSearchUpdated,
        commonSearch = state.style?.outdoor?.search,
        suggestedSearchStyle = state.style?.sharedStyles?.suggestedSearchStyle,
        bottomSheetHeaderSheetTextStyle = state.style?.sharedStyles?.bottomSheetHeaderTextStyle,
        bottomSheetBackground = state.style?.sharedStyles?.bottomSheetBackground,
        suggestedSearches = state.suggestedSearches,
        selectedSuggestedSearch = state.searchState.selectedSuggestedSearch,
        onSuggestedSearchChange = onSuggestedSearchChange,
        onSearchIME = onSearchIME,
        titleOfItems = state.itemTitleRes?.let { stringResource(id = it) },
        items = state.itemList,
        onItemClick = onItemClick,
        emptyState = state.emptyState,
        onEmptyStateClearClicked = onEmptyStateClearClicked,
        setPeekHeightValue = setPeekHeightValue
    )
}
