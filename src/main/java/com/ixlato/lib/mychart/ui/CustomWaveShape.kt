/*
 * Builds a shape whose top edge is a single cubic wave, filled solid down to the bottom edge. The
 * wave's coordinates are raw pixels because density is never read, so its height does not scale
 * with screen density.
 */
package com.ixlato.lib.mychart.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class CustomWaveShape : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // With a width of 400, the curve starts at (0,40), uses control points (120,0) and
        // (300,20), and ends at (400,58), because every offset is added to the start point.
        val wavePath = Path().apply {
            reset()

            // Start 40px below the top-left corner
            moveTo(0f, 40f)

            // Wave across the full width, relative to the start point
            relativeCubicTo(
                size.width * 0.3f,
                -40f,
                size.width * 0.75f,
                -20f,
                size.width,
                18f
            )

            // Finish the path by drawing the last line to the bottom-right and close the shape
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            // Returning to the start point before close keeps the left edge explicit.
            lineTo(0f, 40f)
            close()
        }

        // A Generic outline carries the arbitrary path as-is for clipping or backgrounds.
        return Outline.Generic(wavePath)
    }
}
