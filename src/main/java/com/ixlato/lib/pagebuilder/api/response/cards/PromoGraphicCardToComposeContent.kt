/*
 * Draws a promo graphic card inside its background: the optional top section, then the card frame
 * with the image at the card's ratio and the text and content laid over it at the card's
 * alignment on the text background colour, then the optional bottom section. A tap on the image
 * runs the image action through the same forwarder as the top section.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
internal fun PromoGraphicCardToComposeContent(
    modifier: Modifier,
    card: PromoGraphicCard,
    onTopSectionClick: (CommonAction) -> Unit,
    onBottomSectionClick: (CommonAction) -> Unit,
) {
    Column(
        modifier = modifier.commonPadding(card.padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        card.topSection?.toCompose(Modifier.fillMaxWidth(), onTopSectionClick)
        card.card.toCompose(modifier = Modifier.fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatioFromString(card.ratio)
                    .clickableAction(card.imageAction, onClick = onTopSectionClick)
            ) {
                card.image?.toCompose(contentScale = ContentScale.Crop)
                if (card.text != null || card.content != null) {
                    Column(
                        modifier = Modifier
                            .align(card.alignment)
                            .backgroundFromCommonColor(card.textBackgroundColor)
                            .padding(CommonSize.default),
                        verticalArrangement = Arrangement.spacedBy(CommonSize.small),
                    ) {
                        card.text?.toCompose()
                        card.content?.toCompose()
                    }
                }
            }
        }
        card.bottomSection?.toCompose(Modifier.fillMaxWidth(), onBottomSectionClick)
    }
}
