/*
 * Draws a fixed-size elevated card with an image filling it and an optional title banner pinned to
 * its bottom edge. The whole card forwards its action to the caller's onClick. The item overload
 * unpacks a FeaturedSpecialtyItem into the field overload, so the layout lives in one place.
 */
package com.ixlato.lib.specialties.model

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * Every card is drawn at 280 by 200 dp, whatever its image or title.
 */
private val cardWidth = 280.dp
private val cardHeight = 200.dp

@Composable
fun FeaturedSpecialtyCard(
    modifier: Modifier,
    specialty: FeaturedSpecialtyItem,
    onClick: (action: CommonAction) -> Unit
) {
    // Passes actionWrapped as the click action, so both overloads share one layout.
    FeaturedSpecialtyCard(
        modifier = modifier,
        background = specialty.background,
        title = specialty.title,
        image = specialty.image,
        action = specialty.actionWrapped,
        onClick = onClick
    )
}

@Composable
fun FeaturedSpecialtyCard(
    modifier: Modifier,
    background: CommonColor?,
    title: CommonText?,
    image: CommonImage?,
    action: CommonAction?,
    onClick: (action: CommonAction) -> Unit
) {
    // The fixed size is chained after the caller's modifier.
    Card(
        modifier = modifier.size(cardWidth, cardHeight),
        elevation = CommonSize.small
    ) {
        // The click modifier sits on the outer Box, so the image and the banner form a single
        // click target.
        Box(
            modifier = Modifier.clickableAction(
                action = action,
                onClick = onClick
            )
        ) {
            // Nothing is drawn when image is null. Crop fills the whole card and cuts off any
            // overflow, and the empty placeholder shows nothing while the image loads.
            image?.toCompose(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.TopStart)
                    .addSemanticsTestTag(image.toString()),
                contentScale = ContentScale.Crop,
                loading = { }
            )
            // The banner is declared after the image, so it draws on top at the bottom. It falls
            // back to the theme surface color when background is null.
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .background(background?.getColorCompose() ?: MaterialTheme.colors.surface)
            ) {
                // The title is padded by large minus small on every side and tagged with its raw
                // value for tests.
                title?.toCompose(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonSize.large - CommonSize.small)
                        .addSemanticsTestTag(title.value)
                )
            }
        }
    }
}
