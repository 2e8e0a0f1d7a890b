/*
 * Renders an optional title followed by a vertical list of bulleted rows, each with clickable HTML
 * text. ListItemBulletListView draws the outer column with the item's background colour and
 * padding, then wraps each entry in BulletListItem, which puts a bullet column beside a content
 * column. Clicks inside entry text reach the caller's onClick as CommonAction values.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithClickableHtml

/**
 * Lays out one row with the bullet string on the left and any composable content on the right,
 * both top-aligned so multi-line content starts level with the bullet.
 */
@Composable
private fun BulletListItem(
    modifier: Modifier = Modifier,
    bulletString: String = "•",
    content: @Composable () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        // Only end padding is set, which makes the gap between bullet and content.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = CommonSize.small,
                bottom = 0.dp
            )
        ) {
            Text(text = bulletString)
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxHeight()
        ) {
            content()
        }
    }
}

@Composable
fun ListItemBulletListView(
    modifier: Modifier,
    item: ListItemBulletList,
    onClick: (CommonAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxSize()
            .backgroundFromCommonColor(item.backgroundColor)
            .commonPadding(item.padding)
    ) {
        // A null title renders nothing, so the list starts at its first bullet.
        item.title?.toCompose()
        // Every row gets small bottom spacing except the last, so no gap trails the list; with
        // three entries, indices 0 and 1 get CommonSize.small and index 2 gets CommonSize.zero.
        item.items.forEachIndexed { index, it ->
            BulletListItem(
                modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = if (index == item.items.size - 1) CommonSize.zero else CommonSize.small
                    ),
                content = {
                    it.toComposeWithClickableHtml(onClick = onClick)
                })
        }

    }
}
