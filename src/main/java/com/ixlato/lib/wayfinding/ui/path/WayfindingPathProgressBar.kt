/*
 * Draws a horizontal progress bar: a light gray rounded track across the full width, holding a
 * primary-colored fill whose width fraction animates toward the given progress.
 */
package com.ixlato.lib.wayfinding.ui.path

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.milton.common.theme.CommonSize

private val progressBarShape = RoundedCornerShape(CommonSize.small)

@Composable
fun WayfindingPathProgressBar(
    progress: Float,
) {

    // Animates linearly over 200 ms to each new progress value, so a jump from 0.25 to 0.5 grows
    // the fill smoothly instead of snapping.
    val animatedProgress by animateFloatAsState(
        progress,
        animationSpec = tween(easing = LinearEasing, durationMillis = 200)
    )

    // The track clips to the shared shape before drawing its background, and the inner fill takes
    // the animated fraction of the track's width, so 0.5 fills half.
    Box(
        modifier = Modifier
            .padding(horizontal = CommonSize.large, vertical = CommonSize.default)
            .height(CommonSize.default)
            .fillMaxWidth()
            .clip(progressBarShape)
            .background(Color.LightGray),
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth(animatedProgress)
                    .fillMaxHeight()
                    .clip(progressBarShape)
                    .background(MaterialTheme.colors.primary)
            )
        }
    )
}
