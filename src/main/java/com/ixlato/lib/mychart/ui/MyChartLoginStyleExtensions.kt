/*
 * Draws MyChart login headers in Compose, as extension functions on two login style types. The
 * default style is a column: a padded box with a background color and an optional logo, then an
 * optional horizontal divider. The wave style is a fixed-height column holding one
 * `BoxWithConstraints`, whose children stack in order: an optional cropped image, an overlay
 * column with the title and description, and a wave-clipped strip along the bottom. The only
 * shared value is the header height constant.
 */
package com.ixlato.lib.mychart.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeHorizontal
import com.ixlato.lib.mychart.api.responses.MyChartLoginDefaultStyle
import com.ixlato.lib.mychart.api.responses.MyChartLoginWaveStyle

/**
 * Fixes the wave header's height, so the `BoxWithConstraints` below gets a 250dp `maxHeight`.
 */
private val headerSectionHeight = 250.dp

@Composable
fun MyChartLoginDefaultStyle.HeaderStyle.toCompose(
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's `modifier` is used on the column, this box and the logo, so any size or
        // padding in it applies at each of those levels.
        Box(
            modifier = modifier
                .backgroundFromCommonColor(backgroundColor)
                .padding(CommonSize.xLarge),
            contentAlignment = Alignment.TopStart
        ) {
            logo?.toCompose(modifier, contentScale = ContentScale.FillWidth)
        }
        divider?.toComposeHorizontal()
    }
}

@Composable
fun MyChartLoginWaveStyle.Header.toCompose(
    backgroundColor: CommonColor?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerSectionHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopEnd
        ) {
            // When an image is present, it is drawn first, so the overlay and the wave strip paint
            // on top of it.
            if (image != null) {
                image.toCompose(
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                // `height(maxHeight)` makes the overlay cover the whole box, so `overLayColor`
                // tints the full image and the text is centered over it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(maxHeight)
                        .align(Alignment.Center)
                        .backgroundFromCommonColor(overLayColor),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    title?.toCompose()
                    description?.toCompose()
                }
            } else {
                // Without an image, the same full-height column provides the background by itself.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(maxHeight)
                        .backgroundFromCommonColor(overLayColor),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    title?.toCompose()
                    description?.toCompose()
                }
            }
            // This is drawn last, so the strip sits on top at the bottom edge. Its height is 10%
            // of `maxHeight`: with the full 250dp, it is 25dp.
            Box(
                modifier = Modifier
                    .clip(CustomWaveShape())
                    .fillMaxWidth()
                    .height((maxHeight.value * 0.1).dp)
                    .backgroundFromCommonColor(backgroundColor)
                    .align(Alignment.BottomStart)
            )
        }
    }
}
