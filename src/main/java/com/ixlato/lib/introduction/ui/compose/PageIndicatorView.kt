/*
 * Draws a centered row of circular page dots, one per intro slide, on the first slide's bottom bar
 * color. PageIndicatorView marks the dot whose index equals selectedPage, and PageIndicatorDot
 * picks each dot's icon and tint from that dot's own slide colors.
 */
package com.ixlato.lib.introduction.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.outlined.Circle as OutlinedCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor

/**
 * Requires a non-empty list, since the background is read from element 0; a selectedPage outside
 * 0..lastIndex leaves every dot unselected.
 */
@Composable
fun PageIndicatorView(introSlides: List<IntroSlide>, selectedPage: Int) {
    Row(
        modifier =
            Modifier.fillMaxWidth().backgroundFromCommonColor(introSlides[0].bottomBarColor),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        introSlides.forEachIndexed { index, introSlide ->
            PageIndicatorDot(modifier = Modifier, selected = index == selectedPage, introSlide = introSlide)
        }
    }
}

@Composable
private fun PageIndicatorDot(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    introSlide: IntroSlide
) {
    // Border colors are used (with an outlined icon) only when both are set
    val hasBorders =
        introSlide.activePageIndicatorBorderColor != null &&
            introSlide.inactivePageIndicatorBorderColor != null
    // A color missing on the chosen path becomes transparent; for example, with only the active
    // border color set, hasBorders is false, so the fill colors are used.
    val active =
        if (hasBorders) introSlide.activePageIndicatorBorderColor?.getColorCompose() ?: Color.Transparent
        else introSlide.activePageIndicatorColor?.getColorCompose() ?: Color.Transparent
    val inactive =
        if (hasBorders) introSlide.inactivePageIndicatorBorderColor?.getColorCompose() ?: Color.Transparent
        else introSlide.inactivePageIndicatorColor?.getColorCompose() ?: Color.Transparent
    // The selected dot is always a filled circle; unselected dots are outlined only in border
    // mode.
    Icon(
        imageVector =
            if (selected) Icons.Filled.Circle
            else if (hasBorders) Icons.Outlined.OutlinedCircle else Icons.Filled.Circle,
        contentDescription = null,
        modifier = modifier.padding(IconPadding).size(IconSize),
        tint = if (selected) active else inactive,
    )
}

/**
 * Each dot takes 20dp of row width: a 12dp icon plus 4dp padding on each side.
 */
private val IconSize = 12.dp
private val IconPadding = 4.dp
