/*
 * Draws a flat placeholder box in the theme's onSurface colour at low alpha, filling its parent by
 * default.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun GrayLoadingBox(
    modifier: Modifier = Modifier.fillMaxSize(),
    alphaForSurfaceColor: Float = .05f
) {
    // With the default alpha .05f, onSurface is drawn at only 5% opacity.
    Box(
        modifier
            .background(
                MaterialTheme.colors.onSurface.copy(alpha = alphaForSurfaceColor)
            )
    )
}
