/*
 * Draws the wayfinding screen's top header as a column. The first row is a fixed-height coloured
 * bar holding an optional round icon and optional text. Below it, an animated banner shows the
 * special-case text on its own background. Every colour, image and text is optional, and a null
 * one is simply not drawn.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingViewModel
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * Used both as the row's content height and as the icon's diameter, so the icon always fills the
 * bar's height exactly.
 */
private val headerHeight = 108.dp

/**
 * The icon Box is 108dp wide, so padding of 24dp on each side leaves a 60dp area for the image.
 */
private val headerIconInnerPadding = 24.dp

@Composable
fun GozioWayfindingHeader(
    modifier: Modifier,
    backgroundColor: CommonColor?,
    headerIcon: CommonImage?,
    iconBackgroundColor: CommonColor?,
    headerText: CommonText?,
    specialCase: GozioWayfindingViewModel.State.TopSection.SpecialCase?
) {
    // True only when a special case was passed in. It controls whether the banner below the bar is
    // visible.
    val showSpecialCase by remember(specialCase) {
        derivedStateOf {
            specialCase != null
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's modifier is applied to this row, not the column. The padding comes before
        // the height, so the 108dp is the content height, and the total height is 108dp plus twice
        // CommonSize.default.
        Row(
            modifier = modifier
                .backgroundFromCommonColor(commonColor = backgroundColor)
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default)
                .height(headerHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When no icon background colour is given, the theme's primary colour is used.
            headerIcon?.let { icon ->
                GozioWayfindingHeaderIcon(
                    backgroundColor = (iconBackgroundColor?.getColorCompose() ?: MaterialTheme.colors.primary),
                    image = icon
                )
            }
            // Text comes after the icon in the row, with horizontal padding that separates it from
            // the icon.
            headerText?.toCompose(modifier = Modifier.padding(horizontal = CommonSize.large))
        }
        WayfindingAnimatedVisibility(visible = showSpecialCase) {
            // The banner spans the full width, using the special case's own background colour and
            // the same padding as the bar.
            specialCase?.text?.toCompose(
                modifier = Modifier
                    .fillMaxWidth()
                    .backgroundFromCommonColor(commonColor = specialCase?.backgroundColor)
                    .padding(horizontal = CommonSize.large, vertical = CommonSize.default)
            )
        }
    }
}

@Composable
private fun GozioWayfindingHeaderIcon(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    image: CommonImage
) {
    // The Box is clipped to a circle before the background is drawn, so the colour fills only the
    // circle.
    Box(
        modifier = modifier
            .size(headerHeight)
            .clip(CircleShape)
            .background(backgroundColor)
            .padding(headerIconInnerPadding),
        contentAlignment = Alignment.TopStart,
        content = {
            image.toCompose()
        }
    )
}
