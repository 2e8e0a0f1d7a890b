/*
 * Renders a search-and-results bottom sheet as one LazyColumn whose height fraction animates
 * between 0.8 and full height depending on how many results there are. When a search field is
 * supplied, a sticky header holds the search section and a gradient shadow whose depth grows as
 * the list scrolls. The header and the shadow read the same LazyListState as the list. Below the
 * header the list shows either the empty state or an optional title with the item rows. Callers
 * own all search and selection state and learn of changes only through the callbacks.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.input.ImeAction
import com.google.accompanist.flowlayout.FlowRow
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.ChipDefaults
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.api.response.GozioStyle.SharedStyles.SuggestedSearchStyle
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.compose.ChipColors
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.compose.chipColors
import com.ixlato.lib.milton.compose.itemsCommonLazy
import com.ixlato.lib.milton.paramvalue.FilterParamValue

/**
 * Reuses the list content padding, resolved for left-to-right layout, and adds CommonSize.default
 * below; with a bottom of 8dp and a default of 16dp, the bottom becomes 24dp.
 */
internal val chipSectionPadding =
    PaddingValues(
        start = GozioBottomSheetDefaults.listContentPadding.calculateStartPadding(LayoutDirection.Ltr),
        top = GozioBottomSheetDefaults.listContentPadding.calculateTopPadding(),
        end = GozioBottomSheetDefaults.listContentPadding.calculateEndPadding(LayoutDirection.Ltr),
        bottom = GozioBottomSheetDefaults.listContentPadding.calculateBottomPadding() + CommonSize.default
    )

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GozioBottomSheet(
    modifier: Modifier = Modifier,
    currentSearch: Set<FilterParamValue>,
    onSearchUpdated: (Set<FilterParamValue>) -> Unit,
    commonSearch: CommonSearchField?,
    suggestedSearchStyle: SuggestedSearchStyle?,
    bottomSheetHeaderSheetTextStyle: CommonTextStyle?,
    bottomSheetBackground: CommonColor?,
    suggestedSearches: List<GozioStyle.SuggestedSearch>,
    selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
    onSuggestedSearchChange: (GozioStyle.SuggestedSearch?) -> Unit,
    onSearchIME: (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit,
    titleOfItems: String?,
    items: List<CommonLazyItem>,
    onItemClick: (CommonLazyItem, CommonAction) -> Unit,
    emptyState: CommonEmptyState?,
    onEmptyStateClearClicked: () -> Unit,
    setPeekHeightValue: (Dp) -> Unit,
) {
    val commonTheme = LocalCommonTheme.current
    // Falls back to the Material background when the theme has no backgroundVariantSearch; the
    // same color also starts the header shadow gradient.
    val searchContainerBackgroundColor = commonTheme.backgroundVariantSearch?.getColorCompose() ?: MaterialTheme.colors.background

    // Starts at 0.8, and animateFloatAsState eases each change so the sheet grows or shrinks
    // rather than jumping.
    var rawHeightOfBottomSheet by remember { mutableStateOf(0.8f) }
    val sheetHeightFraction by animateFloatAsState(rawHeightOfBottomSheet)

    DisposableEffect(items, emptyState) {
        // Reruns whenever items or emptyState change; full height only with no empty state and
        // more than ten items, so 11 items give 1f and 10 items give 0.8f.
        rawHeightOfBottomSheet = if (emptyState == null && (items.size > 10)) 1f else 0.8f
        onDispose {}
    }
    val context = LocalContext.current
    val defaultBackgroundColor = MaterialTheme.colors.background
    // Resolves the configured sheet background against the context, or uses the Material
    // background when none is set; it colors both the list and the header.
    val listBackgroundColor by remember(bottomSheetBackground, context, defaultBackgroundColor) {
        derivedStateOf { bottomSheetBackground?.getColorCompose(context) ?: defaultBackgroundColor }
    }

    // This single state is shared by the list, the search header and the shadow, so all three
    // react to the same scroll position.
    val listState = rememberLazyListState()
    // Handle height plus the default size; the header receives it as the minimum peek height and
    // the shadow uses it as its largest height.
    val baseMinPeekHeight = gozioSheetHandleHeight + CommonSize.default
    LazyColumn(
        modifier = modifier.fillMaxHeight(sheetHeightFraction).background(listBackgroundColor),
        state = listState,
    ) {
        // The sticky header and its shadow exist only when a search field is given.
        commonSearch?.let {
            // Sticky header for the full search section.
            stickyHeader {
                GozioBottomSheetSearchHeader(
                    listBackgroundColor,
                    setPeekHeightValue,
                    baseMinPeekHeight,
                    commonSearch,
                    searchContainerBackgroundColor,
                    currentSearch,
                    onSearchUpdated,
                    suggestedSearchStyle,
                    onSearchIME,
                    selectedSuggestedSearch,
                    suggestedSearches,
                    onSuggestedSearchChange,
                )

                // Shadow effect under the sticky header.
                StickyHeaderDynamicShadow(listState, baseMinPeekHeight, searchContainerBackgroundColor)
            }
        }

        // An empty state replaces the title and the item rows entirely.
        if (emptyState != null) {
            item {
                GozioBottomSheetEmptyState(emptyState, onEmptyStateClearClicked)
            }
        } else {
            // Title of the items

            if (!titleOfItems.isNullOrEmpty()) {
                item {
                    GozioBottomSheetTitle(titleOfItems, bottomSheetHeaderSheetTextStyle)
                }
            }

            // Items
            val itemModifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = CommonSize.touchTarget)
            // Each row fills the width and is at least a touch target tall.
            itemsCommonLazy(items, itemModifier = itemModifier, onClick = onItemClick)
        }
        // Emitted in every case, after either the empty state or the items.
        item {
            // Trailing item at the very bottom of the sheet.
        }
    }
}

/**
 * Maps the style's active and inactive background and content colors onto chip colors with the
 * first two arguments null; unset style colors pass through as null.
 */
@Composable
internal fun SuggestedSearchStyle.toChipColors(): ChipColors {
    return chipColors(
        null,
        null,
        backgroundActive?.getColorCompose(),
        backgroundInactive?.getColorCompose(),
        contentActive?.getColorCompose(),
        contentInactive?.getColorCompose(),
    )
}

/**
 * Sizes a downward gradient from the scroll position of the list, thickening in steps as content
 * scrolls under the header and animating between steps; the step heights are fractions of
 * maxHeight, computed once by remember so later maxHeight changes do not affect them.
 */
@Composable
private fun StickyHeaderDynamicShadow(
    state: LazyListState,
    maxHeight: Dp = 3.dp,
    shadowStartColor: Color = Color.Gray,
) {
    // Variables about the vertical gradient.
    val shadow025 = remember { maxHeight * 0.25f }
    val shadow050 = remember { maxHeight * 0.50f }
    val shadow075 = remember { maxHeight * 0.75f }

    // Small box to display a dynamic sticky header shadow.
    val stickyHeaderShadowHeight =
        when (state.firstVisibleItemIndex) {
            0 ->
                when {
                    // Offsets are in pixels; with maxHeight 20dp, a first item scrolled 150px
                    // gives 5dp and 250px gives 10dp.
                    state.firstVisibleItemScrollOffset >= 200 -> shadow050
                    state.firstVisibleItemScrollOffset >= 100 -> shadow025
                    else -> 0.dp
                }
            // Once the second item is first visible the shadow is 15dp for a 20dp maximum, and
            // from the third item on it is the full maximum.
            1 -> shadow075
            else -> maxHeight
        }
    val animatedShadowSize by animateDpAsState(targetValue = stickyHeaderShadowHeight)
    // The gradient runs from the start color at the top to transparent at the bottom, over the
    // animated height.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(animatedShadowSize)
                .background(
                    brush =
                        Brush.verticalGradient(
                            listOf(
                                shadowStartColor,
                                Color.Transparent,
                            ),
                        ),
                ),
    ) {}
}

/**
 * The sticky search header: the search field over a wrapping row of suggested-search chips. Its
 * measured height plus baseMinPeekHeight is reported through setPeekHeightValue; a Search key
 * press sends the selected suggestion with the current filters to onSearchIME.
 */
@Suppress("LongParameterList")
@Composable
private fun GozioBottomSheetSearchHeader(
    listBackgroundColor: Color,
    setPeekHeightValue: (Dp) -> Unit,
    baseMinPeekHeight: Dp,
    searchField: CommonSearchField,
    searchBackgroundColor: Color,
    currentSearch: Set<FilterParamValue>,
    onSearchUpdated: (Set<FilterParamValue>) -> Unit,
    suggestedSearchStyle: SuggestedSearchStyle?,
    onSearchIME: (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit,
    selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
    suggestedSearches: List<GozioStyle.SuggestedSearch>,
    onSuggestedSearchChange: (GozioStyle.SuggestedSearch?) -> Unit,
) {
    val measurePolicy = remember(setPeekHeightValue, baseMinPeekHeight) {
        GozioBottomSheetMeasurePolicy(setPeekHeightValue, baseMinPeekHeight.value)
    }
    Layout(
        content = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                searchField.createComposable(
                    Modifier
                        .fillMaxWidth()
                        .padding(GozioBottomSheetDefaults.listContentPadding),
                    searchBackgroundColor,
                    currentSearch,
                    onSearchUpdated,
                    GozioBottomSheetSearchAction(onSearchIME, selectedSuggestedSearch, currentSearch),
                    ImeAction.Search
                )
                FlowRow(
                    modifier = Modifier.padding(chipSectionPadding),
                    mainAxisSpacing = CommonSize.default,
                    crossAxisSpacing = CommonSize.default
                ) {
                    GozioBottomSheetChips(
                        suggestedSearches,
                        selectedSuggestedSearch,
                        onSuggestedSearchChange,
                        suggestedSearchStyle?.toChipColors() ?: chipColors(),
                        suggestedSearchStyle?.textStyle?.toStyle() ?: ChipDefaults.chipTextStyle
                    )()
                }
            }
        },
        modifier = Modifier.fillMaxWidth().background(listBackgroundColor),
        measurePolicy = measurePolicy
    )
}

/** The empty state, full width, its clear button calling onEmptyStateClearClicked. */
@Composable
private fun GozioBottomSheetEmptyState(emptyState: CommonEmptyState, onEmptyStateClearClicked: () -> Unit) {
    emptyState.toComposeable(modifier = Modifier.fillMaxWidth(), onClearClicked = onEmptyStateClearClicked)
}

/** The title over the items, padded, then a divider. */
@Composable
private fun GozioBottomSheetTitle(titleOfItems: String, bottomSheetHeaderSheetTextStyle: CommonTextStyle?) {
    CommonText(
        titleOfItems,
        bottomSheetHeaderSheetTextStyle ?: MaterialTheme.typography.h3.toCommonTextStyle()
    ).toCompose(
        modifier = Modifier.padding(GozioBottomSheetDefaults.listContentPadding)
    )
    Divider()
}
