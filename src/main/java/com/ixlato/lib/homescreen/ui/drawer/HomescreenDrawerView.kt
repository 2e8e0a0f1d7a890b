/*
 * Lays out a full-height drawer, with a scrolling list of items above a fixed block of items
 * pinned to the bottom, all over one background taken from the optional color. Each item draws
 * itself through createComposable and reports clicks through the shared onActionClicked callback.
 * When a divider is supplied it is drawn between rows, and when it is null the default Material
 * Divider is used instead.
 */
package com.ixlato.lib.homescreen.ui.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.toComposeHorizontal
import com.ixlato.lib.milton.compose.CommonLazyItem

@Composable
fun HomescreenDrawerView(
    color: CommonColor?,
    scrollingItems: List<CommonLazyItem>,
    bottomItems: List<CommonLazyItem>,
    onActionClicked: (CommonAction) -> Unit,
    divider: CommonDivider?
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .backgroundFromCommonColor(commonColor = color),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the list all the height left after the bottom column is measured, so
        // the bottom items stay fixed and only this list scrolls.
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            // The index is compared with size - 1, so with three items dividers follow indices 0
            // and 1 only.
            itemsIndexed(scrollingItems) { index, item ->
                item.createComposable(
                    modifier = Modifier.fillMaxWidth(),
                    onAction = onActionClicked
                )
                // Dividers only go between scrolling items, not after the last one
                if (index < scrollingItems.size - 1) {
                    if (divider != null) {
                        divider.toComposeHorizontal()
                    } else {
                        Divider()
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every bottom item is followed by a divider, including the last one.
            bottomItems.forEach { item ->
                item.createComposable(
                    modifier = Modifier.fillMaxWidth(),
                    onAction = onActionClicked
                )
                if (divider != null) {
                    divider.toComposeHorizontal()
                } else {
                    Divider()
                }
            }
        }
    }
}
