/*
 * Renders the sticky header of a bottom-sheet list: a search field above a wrapping row of
 * suggested-search chips, with a scroll-linked shadow after it. Every input is a constructor
 * field, and the LazyItemScope invoke extension lets a lazy list use an instance as an item body.
 * Measuring goes through a peek-height policy that is handed setPeekHeightValue, so the header's
 * size can flow back to the caller. Text edits leave through onSearchUpdated, keyboard submits
 * through onSearchIME, and chip taps through onSuggestedSearchChange.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.ChipDefaults
import com.ixlato.lib.milton.compose.chipColors
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.google.accompanist.flowlayout.FlowRow

/**
 * Holds no mutable state of its own; listBackgroundColor is the only State field, and reading its
 * value inside invoke makes the header recompose when the colour changes.
 */
private class GozioBottomSheetStickyHeaderContent constructor(
    private val listBackgroundColor: State<Color>,
    private val setPeekHeightValue: (Dp) -> Unit,
    private val baseMinPeekHeight: Float,
    private val listState: LazyListState,
    private val searchField: CommonSearchField,
    private val searchBackgroundColor: Color,
    private val currentSearch: Set<FilterParamValue>,
    private val onSearchUpdated: (Set<FilterParamValue>) -> Unit,
    private val suggestedSearchStyle: GozioStyle.SharedStyles.SuggestedSearchStyle?,
    private val onSearchIME: (GozioStyle.SuggestedSearch, Set<FilterParamValue>) -> Unit,
    private val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
    private val suggestedSearches: List<GozioStyle.SuggestedSearch>,
    private val onSuggestedSearchChange: (GozioStyle.SuggestedSearch) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Remembered so the policy object survives recomposition and is rebuilt only when the
        // setter or the minimum peek height changes.
        val measurePolicy =
            remember(setPeekHeightValue, baseMinPeekHeight.dp) {
                GozioBottomSheetPeekHeightMeasurePolicy(
                    setPeekHeightValue,
                    baseMinPeekHeight
                )
            }

        Layout(
            content = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The IME handler gets both the selected suggestion and the current filters,
                    // so a Search key press submits them together.
                    searchField.createComposable(
                        Modifier
                            .fillMaxWidth()
                            .padding(GozioBottomSheetDefaults.listContentPadding),
                        searchBackgroundColor,
                        currentSearch,
                        onSearchUpdated,
                        GozioBottomSheetSearchImeAction(onSearchIME, selectedSuggestedSearch, currentSearch),
                        ImeAction.Search
                    )
                    // Each style part falls back to a library default on its own; for example, a
                    // style with no textStyle still sets the chip colours but uses
                    // ChipDefaults.chipTextStyle.
                    val chipColors =
                        suggestedSearchStyle?.toChipColors() ?: chipColors()
                    val textStyle =
                        suggestedSearchStyle?.textStyle?.toStyle() ?: ChipDefaults.chipTextStyle
                    // Chips wrap onto new rows when they run past the width, spaced
                    // CommonSize.default apart on both axes.
                    FlowRow(
                        modifier = Modifier.padding(chipSectionPadding),
                        mainAxisSpacing = CommonSize.default,
                        crossAxisSpacing = CommonSize.default
                    ) {
                        GozioBottomSheetChipsContent(
                            suggestedSearches = suggestedSearches,
                            currentSearch = selectedSuggestedSearch,
                            onChipClicked = onSuggestedSearchChange,
                            chipColors = chipColors,
                            textStyle = textStyle
                        )
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().background(listBackgroundColor.value),
            measurePolicy = measurePolicy
        )
        // Emitted after the Layout, not inside it, so the shadow is not measured by the
        // peek-height policy and adds nothing to the height it reports.
        StickyHeaderDynamicShadow(scrollState = listState)
    }
}
