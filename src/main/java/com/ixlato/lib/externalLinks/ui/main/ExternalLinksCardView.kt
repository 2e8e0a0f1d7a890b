/*
 * Draws one external link as a clickable card. Taps pass the item's action through clickableAction
 * to the caller's onClick. The background uses the item's colour when it has one and falls back to
 * the theme primary colour. Inside, an optional icon sits above an optional name, both centred.
 */
package com.ixlato.lib.externalLinks.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksListItem
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.common.theme.toCompose

private val imageSize = 100.dp

@Composable
fun ExternalLinksCardView(
    modifier: Modifier,
    item: ExternalLinksListItem,
    onClick: (CommonAction) -> Unit
) {
    val backgroundColor = item.backgroundColor?.getColorCompose()
    val cardModifier = modifier
        .clickableAction(
            action = item.action,
            onClick = onClick
        )

    Card(
        modifier = cardModifier,
        backgroundColor = backgroundColor ?: MaterialTheme.colors.primary
    ) {
        Column(
            modifier = Modifier.padding(defaultPaddingList()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each part is drawn only when present, so an item with neither an icon nor a name
            // shows an empty padded card.
            item.icon?.toCompose(
                modifier = imageSize.run {
                    Modifier
                        .size(this)
                        .padding(vertical = CommonSize.default)
                },
                contentScale = ContentScale.Fit
            )
            item.name?.toCompose()
        }

    }

}
