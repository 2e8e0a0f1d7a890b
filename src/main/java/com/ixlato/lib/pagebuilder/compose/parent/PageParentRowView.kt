/*
 * Renders a page-builder row: the row's content background wraps a full-width, top-aligned Row,
 * and each child is drawn by its own toCompose inside a clickable Box. Optional vertical dividers
 * sit between children, and flows and clicks are forwarded to the caller's onFlow and childOnClick
 * callbacks.
 */
package com.ixlato.lib.pagebuilder.compose.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.commonSize
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toComposeVertical
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentRow

@Composable
public fun PageParentRow(
    pageRow: PageParentRow,
    modifier: Modifier = Modifier,
    onFlow: (Mvvm.Flow) -> Unit,
    childOnClick: (
        action: CommonAction,
        property: PageProperty,
        event: DhTracker.Event?,
    ) -> Unit,
) {
    pageRow.contentBackground.toComposable(modifier = modifier) {
        // Missing spacing falls back to 0 dp, and spacedBy puts this gap between every emitted
        // item, dividers included.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .commonPadding(pageRow.contentPadding),
            horizontalArrangement = Arrangement.spacedBy((pageRow.spacing ?: 0).dp),
            verticalAlignment = Alignment.Top,
        ) {
            pageRow.children.forEachIndexed { index, layout ->
                // Children without a property are skipped, but still get a divider
                if (layout.property != null) {
                    // weight(1f) gives every rendered child an equal share of the width left after
                    // spacing and dividers. A click reports the child's property with a null
                    // tracker event.
                    Box(
                        modifier = modifier
                            .clickableAction(
                                action = layout.action,
                                onClick = { childOnClick(it, layout.property, null) },
                            )
                            .weight(1f),
                        contentAlignment = layout.alignment,
                    ) {
                        // Background comes before padding, so the colour also fills the padded
                        // area. Aspect ratio and size then constrain the child itself.
                        val childModifier = Modifier
                            .backgroundFromCommonColor(layout.background?.color)
                            .commonPadding(layout.padding)
                            .aspectRatioFromString(layout.ratio)
                            .commonSize(layout.size)
                        // childOnClick is passed down so nested children report clicks through the
                        // same callback.
                        layout.toCompose(childModifier, onFlow, childOnClick)
                    }
                }
                // Dividers go only between children: with three children, they follow index 0 and
                // 1. A null divider draws nothing.
                if (index != pageRow.children.size - 1) {
                    pageRow.divider?.toComposeVertical()
                }
            }
        }
    }
}
