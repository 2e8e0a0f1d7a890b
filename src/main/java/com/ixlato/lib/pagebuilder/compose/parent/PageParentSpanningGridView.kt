/*
 * Draws a page-builder spanning grid. After checking the column count, it wraps the grid in the
 * page's content background and hands the children, spacing, row height and divider styles to
 * SpannableGridView. Each child that has a property is drawn in a clickable, tinted Box, and its
 * own content is rendered inside that Box.
 */
package com.ixlato.lib.pagebuilder.compose.parent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.SpannableGridView
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentSpanningGrid
import timber.log.Timber

@Composable
fun PageParentSpanningGrid(
    pageSpanningGrid: PageParentSpanningGrid,
    modifier: Modifier = Modifier,
    onFlow: (Mvvm.Flow) -> Unit,
    childOnClick: (action: CommonAction, property: PageProperty, event: DhTracker.Event?) -> Unit,
) {
    // A column count of zero or less draws nothing, not even the background; the error is only
    // logged.
    if (pageSpanningGrid.columns < 1) {
        Timber.e("Columns is less than 1")
        return
    }
    // The caller's modifier goes on the background wrapper, while the grid inside fills its width.
    pageSpanningGrid.contentBackground.toComposable(modifier = modifier) {
        // A missing divider falls back to a transparent colour and zero thickness. For example,
        // when dividerVertical is null, the grid gets Color.Transparent and CommonSize.zero. The
        // horizontal divider colour is passed as backgroundColor.
        SpannableGridView(
            modifier = Modifier.fillMaxWidth(),
            dataList = pageSpanningGrid.children,
            columns = pageSpanningGrid.columns,
            contentPadding = pageSpanningGrid.contentPadding,
            rowSpanHeight = pageSpanningGrid.spanHeight.dp,
            fillHangingSpans = pageSpanningGrid.hangingSpansFill,
            dividerColorHorizontal = pageSpanningGrid.dividerHorizontal?.color?.getColorCompose() ?: Color.Transparent,
            dividerSizeHorizontal = pageSpanningGrid.dividerHorizontal?.size?.dp ?: CommonSize.zero,
            dividerColorVertical = pageSpanningGrid.dividerVertical?.color?.getColorCompose() ?: Color.Transparent,
            dividerSizeVertical = pageSpanningGrid.dividerVertical?.size?.dp ?: CommonSize.zero,
        ) { item, itemModifier ->
            if (item.property != null) {
                // Items whose property is null get no content in their slot. Clicks on the Box
                // pass the item's property with a null tracker event.
                Box(
                    modifier = (itemModifier ?: Modifier)
                        .backgroundFromCommonColor(item.background?.color)
                        .clickableAction(item.action, onClick = { action -> childOnClick(action, item.property, null) }),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // matchParentSize sizes the content to the Box without changing the Box's
                    // size. Nested clicks go straight to childOnClick.
                    item.toCompose(
                        modifier = Modifier.matchParentSize().commonPadding(item.padding),
                        onFlow = onFlow,
                        childOnClick = childOnClick,
                    )
                }
            }
        }
    }
}
