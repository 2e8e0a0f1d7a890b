/*
 * Renders a nested filter group: a full-width header, then one clickable row per child, each
 * showing its category and a chevron. Taps report the child's filter to the caller's onClick, so
 * selection state lives with the caller. The same modifier is reused for the column, every row and
 * each row's icon.
 */
package com.ixlato.lib.milton.common.filter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun CommonFilterNestedView(modifier: Modifier, commonFilterNested: CommonFilterNested, onClick: (CommonFilter) -> Unit) {
    // The header is emitted before the Column, so it lands in the caller's layout, not inside the
    // padded column.
    CommonFilterSelectHeaderView(modifier = Modifier.fillMaxWidth(), header = commonFilterNested.header, isClickable = true)
    Column(modifier) {
        commonFilterNested.children?.forEach {
            // Null entries, and a null children list, are skipped, so no row is drawn for them.
            it?.run { NestedChildrenRow(modifier, it , onClick)}
        }
    }
}

@Composable
fun NestedChildrenRow(modifier: Modifier, nestedListItem: CommonFilterNested.NestedListItems, onClick: (CommonFilter) -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CommonSize.large)
            .clickable { nestedListItem.filter?.run(onClick) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no category the row shows only the chevron; its test tag comes from the category's
        // value.
        nestedListItem.category?.let {
            it.toCompose(
                Modifier.addSemanticsTestTag(nestedListItem.category.value)
            )
        }
        // Decorative only, so screen readers get no description.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = modifier
                .wrapContentSize(align = Alignment.TopEnd),
        )
    }
}
