/*
 * Builds a rectangle covering only the trailing part of the width, always anchored at the right
 * edge whatever the layout direction, so content clipped with it shows just that end.
 */
package com.ixlato.lib.milton.common.rating

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Clips to the trailing [amountForShape] fraction of the available width.
 */
data class ClipRectEndShape(val amountForShape: Float): Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // With width 100 and amountForShape 0.3 the rect starts at x 70 and is 30 wide; the
        // fraction is used as given, with no clamping.
        return Outline.Rectangle(
            rect = Rect(
                offset = Offset(
                    x = size.width - (size.width * amountForShape),
                    y = 0f
                ),
                size = size.copy(
                    width = size.width * amountForShape
                )
            )
        )
    }
}
