/*
 * Draws one external-links list entry as a tappable cell. The padded box passes the item's action
 * and the caller's onClick to clickableAction, and a top-aligned row inside it shows the optional
 * icon at a fixed size, then the optional name. A null icon or name draws nothing in its place.
 */
package com.ixlato.lib.externalLinks.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksListItem
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.listItemPadding

/**
 * Outer edge of the icon slot, set before the end padding, so that padding eats into these 48dp.
 */
private val cellIconSize = 48.dp

@Composable
fun ExternalLinksCellView(
    modifier: Modifier,
    item: ExternalLinksListItem,
    onClick: (CommonAction) -> Unit
) {
    Box(
        modifier = modifier.clickableAction(item.action, onClick = onClick)
            .listItemPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The safe call skips the icon when it is null, so the name starts at the left edge.
            item.icon?.toCompose(
                modifier = Modifier
                    .size(cellIconSize)
                    .padding(end = CommonSize.default)
            )
            // Sits right after the icon's end padding, or alone when there is no icon.
            item.name?.toCompose()
        }
    }
}
