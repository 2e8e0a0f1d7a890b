/*
 * Renders a CommonFilter as a column: an optional subtitle on top, a scrolling list of its filter
 * items, then an optional apply button. The caller holds the selection; item changes go out
 * through onFilterUpdated, and the caller must pass the updated selectedFilters back for the items
 * to show them.
 */
package com.ixlato.lib.milton.common.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.paramvalue.FilterParamValue

@Composable
fun CommonFilter.toCompose(
    modifier: Modifier,
    selectedFilters: Set<FilterParamValue>,
    enableApplyButton: Boolean,
    onFilterUpdated: (FilterParamValue) -> Unit,
    onApplyButtonClicked: () -> Unit,
    onNestedFilterClick: ((CommonFilter) -> Unit)? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle's value doubles as its semantics test tag.
        subtitle?.toCompose(
            modifier = Modifier.addSemanticsTestTag(subtitle.value).padding(CommonSize.large)
        )

        // The weight gives the list all the height the subtitle and button leave, so the button
        // stays at the bottom instead of scrolling away.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Every item gets the same selection set and callbacks; onNestedFilterClick may be
            // null.
            items(filters) { item ->
                item.createComposable(
                    modifier = Modifier.fillMaxWidth().padding(vertical = CommonSize.default),
                    selectedFilters = selectedFilters,
                    onFilterUpdated = onFilterUpdated,
                    onNestedFilterClick = onNestedFilterClick
                )
            }
        }

        // The button's own action is ignored; clicks go only to onApplyButtonClicked, and
        // enableApplyButton controls whether they are accepted.
        applyButton?.toComposeIgnoreAction(
            Modifier.addSemanticsTestTag(applyButton.toString()).fillMaxWidth()
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            enableButton = enableApplyButton,
            clicked = { onApplyButtonClicked() }
        )
    }
}
