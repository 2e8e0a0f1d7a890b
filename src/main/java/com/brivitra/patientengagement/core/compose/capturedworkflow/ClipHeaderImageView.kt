package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

/**
 * Header image view to be used with the header text configuration for the CapturedWorkflowView.
 * @param imageResId The resource id of the image to use in the header
 * @param isSelected Whether the header is selected or not. When not selected, the image is clipped to a curved path.
 */
@Composable
fun ClipHeaderImageView(
    @DrawableRes imageResId: Int,
    isSelected: Boolean
) {
    // Holds the Box's measured width in pixels. It stays 0 until the first onSizeChanged callback.
    val progress = remember { mutableFloatStateOf(0f) }
    val density = LocalContext.current.resources.displayMetrics.density
    // 32 dp converted to pixels, so a density of 2.0 gives 64 px.
    val value = (32 * density)
    val painter = painterResource(imageResId)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { progress.setProgress(it.width.toFloat()) },
    ) {
        Canvas(
            modifier = Modifier
                .aspectRatio(painter.intrinsicSize.width / painter.intrinsicSize.height, true)
                .fillMaxWidth()
                .align(Alignment.Center)
        ) {
            // The first argument is half the gap between the Box width and the Canvas width, which
            // is the Canvas's left offset inside the centred Box. For example, (1080 - 1000) / 2 =
            // 40. Before the first measure it goes negative.
            val path = createCurvePath((progress.getProgress() - size.width) / 2, size.height, size.width, value, isSelected)
            // Only the unselected state draws through the clip; the selected state paints the full
            // image.
            if (!isSelected) {
                clipPath(path = path) {
                    with(painter) {
                        draw(this@Canvas.size)
                    }
                }
            } else {
                with(painter) {
                    draw(this@Canvas.size)
                }
            }
        }

    }
}

private fun MutableFloatState.getProgress(): Float {
    return this.floatValue
}

private fun MutableFloatState.setProgress(progress: Float) {
    this.floatValue = progress
}
