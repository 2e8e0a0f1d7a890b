/*
 * Draws a centered row of round dots that marks one position in a sequence. IntroIndicatorView
 * makes one IndicatorDot per index and gives only the dot at indicatorIndex the active color.
 * Every dot keeps a fixed outer size, so the row width grows with indicatorCount.
 */
package com.ixlato.lib.introduction.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor

/**
 * If indicatorIndex lies outside 0 until indicatorCount, every dot is inactive. A count of zero or
 * less draws an empty row with only its background and padding.
 */
@Composable
fun IntroIndicatorView(
    modifier: Modifier = Modifier,
    indicatorIndex: Int,
    indicatorCount: Int,
    backgroundColor: CommonColor,
    activeIndicatorColor: CommonColor,
    inactiveIndicatorColor: CommonColor
) {
    Row(
        modifier = modifier
            .backgroundFromCommonColor(backgroundColor)
            .padding(CommonSize.default),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        (0 until indicatorCount).forEach { i ->
            IndicatorDot(
                modifier = Modifier.size(indicatorDotSize),
                color = if (i == indicatorIndex) activeIndicatorColor else inactiveIndicatorColor
            )
        }
    }
}

@Composable
private fun IndicatorDot(
    modifier: Modifier = Modifier,
    color: CommonColor
) {
    // Padding comes before clip, so the circle is inset inside the box the caller sized.
    // Background comes after clip, so only the circle is filled.
    Box(
        modifier = modifier
            .padding(CommonSize.default)
            .clip(CircleShape)
            .backgroundFromCommonColor(color)
    )
}

/**
 * Outer box size of each dot, with its inner padding included.
 */
private val indicatorDotSize = 24.dp
