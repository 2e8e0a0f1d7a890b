/*
 * Draws grey placeholder blocks while content loads, painted with a diagonal gradient whose end
 * point moves back and forth. ShimmerAnimation drives an endless float animation and rebuilds the
 * gradient brush from its current value whenever that value changes. It then hands the brush to
 * ShimmerLoadingView, which paints one body block and, if asked, a thinner header block above it
 * with the same brush.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonSize

private const val TRANSITION_START = 0f
/**
 * The animated value runs from 0 to 1000 and is used directly as the pixel coordinates of the
 * gradient's end, so the sweep reaches (1000, 1000).
 */
private const val TRANSITION_END = 1000f

/**
 * One leg lasts 1200 ms, and with Reverse mode a full out-and-back cycle takes 2400 ms.
 */
private const val TWEEN_DURATION = 1200

private val HEADER_SHIMMER_HEIGHT = 30.dp
private val BODY_SHIMMER_HEIGHT = 150.dp
private val BRUSH_OFFSET = Offset(10f, 10f)

private val GRADIENT_START_END = Color.LightGray.copy(alpha = .9f)
private val GRADIENT_MID = Color.LightGray.copy(alpha = .2f)

/**
 * The same colour at both ends with a fainter middle stop gives a light band that travels as the
 * gradient's end moves.
 */
val ShimmerColorShades = listOf(
    GRADIENT_START_END,
    GRADIENT_MID,
    GRADIENT_START_END
)

@Composable
fun ShimmerLoadingView(
    modifier: Modifier,
    brush: Brush,
    includeHeaderShimmer: Boolean
) {
    Column(modifier = modifier.padding(CommonSize.default), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (includeHeaderShimmer) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HEADER_SHIMMER_HEIGHT)
                    .background(brush = brush)
            )
        }

        // Padding comes before background, so the painted strip is 150dp minus twice the default
        // size tall, which leaves gaps above and below it.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(BODY_SHIMMER_HEIGHT)
                .padding(vertical = CommonSize.default)
                .background(brush = brush)
        )
    }
}

@Composable
fun ShimmerAnimation(includeHeaderShimmer: Boolean) {
    val transition = rememberInfiniteTransition()
    val translateAnim by transition.animateFloat(
        initialValue = TRANSITION_START,
        targetValue = TRANSITION_END,
        animationSpec = infiniteRepeatable(
            tween(
                durationMillis = TWEEN_DURATION,
                easing = FastOutSlowInEasing,
            ),
            repeatMode = RepeatMode.Reverse
        )
    )

    val brush = Brush.linearGradient(
        colors = ShimmerColorShades,
        start = BRUSH_OFFSET,
        end = Offset(x = translateAnim, y = translateAnim)
    )

    ShimmerLoadingView (
        Modifier,
        brush = brush,
        includeHeaderShimmer = includeHeaderShimmer
    )
}
