/*
 * Converts a CommonShape into a Compose RoundedCornerShape in dp and fills each null corner with
 * defaultRadius. For example, topStart 12 with the rest null gives corners of 12, 4, 4 and 4 dp.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

fun CommonShape.toRoundedCornerShape(): Shape {
    return RoundedCornerShape(
        topStart = (topStart ?: CommonShape.defaultRadius).dp,
        topEnd = (topEnd ?: CommonShape.defaultRadius).dp,
        bottomEnd = (bottomEnd ?: CommonShape.defaultRadius).dp,
        bottomStart = (bottomStart ?: CommonShape.defaultRadius).dp,
    )
}
