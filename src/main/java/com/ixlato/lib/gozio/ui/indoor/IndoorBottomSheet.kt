/*
 * Renders the indoor bottom sheet by mapping the main view model's state onto the shared
 * GozioBottomSheet and passing every callback through unchanged. Search styling comes from the
 * indoor section, and the other styles come from the shared section. Each style is null when the
 * style or that section is absent.
 */
package com.ixlato.lib.gozio.ui.indoor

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
 * The many parameters are individual callbacks passed straight through, so the long-parameter-list
 * warning is suppressed.
 */
@Suppress("LongParameterList")
@Composable
fun IndoorBottomSheet(
    modifier: Modifier,
    state: GozioMainViewModel.State,
    onEmptyStateClearClicked: () -> Unit,
    onSearchUpdated: (Set<FilterParamValue>) -> Unit,
    onSuggestedSearchChange: (GozioStyle.SuggestedSearch?) -> Unit,
    onSearchIME: (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit,
    onItemClick: (CommonLazyItem, action: CommonAction) -> Unit,
    setPeekHeightValue: (Dp) -> Unit
) {
    // The query and the selected suggestion both come from state.searchState, so the sheet shows
    // what the view model last stored. The title string is looked up only when itemTitleRes is
    // non-null. Otherwise the sheet gets a null title.
    GozioBottomSheet(
        modifier = modifier,
        currentSearch = state.searchState.searchQuery,
        onSearchUpdated = onSearchUpdated,
        commonSearch = state.style?.indoor?.search,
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
