/*
 * Draws a ListItemTextContent as a background box that wraps a padded column, with the title above
 * the content.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithClickableHtml

@Composable
fun ListItemTextContentView(
    modifier: Modifier,
    item: ListItemTextContent,
    onClick: (action: CommonAction) -> Unit,
) {
    // The background sits on the outer Box, so it also fills the padding that the inner Column
    // applies.
    Box(
        modifier = modifier.backgroundFromCommonColor(item.backgroundColor),
    ) {
        Column(
            modifier = Modifier.commonPadding(item.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null title or content is simply skipped; only the content receives onClick, so
            // only it can trigger actions.
            item.title?.toCompose()
            item.content?.toComposeWithClickableHtml(onClick = onClick)
        }
    }
}
