/*
 * Measures a bottom sheet's content and reports a peek height derived from it. The layout sizes
 * itself to the first child and places it at the origin. During placement it adds the base minimum
 * peek height to the child's height and passes the sum to the callback. This runs on every layout
 * pass.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

internal class GozioBottomSheetMeasurePolicy(
    private val setPeekHeightValue: (newPeek: Dp) -> Unit,
    private val baseMinPeekHeight: Float,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // only the first measurable is measured and placed
        val placeable = measurables[0].measure(constraints)
        // The layout is exactly the first child's size, and the list must hold at least one child.
        return layout(placeable.width, placeable.height) {
            placeable.place(IntOffset.Zero)
            // peek height is the content's height plus the base minimum peek height
            val outerHeight = placeable.height.toDp().value + baseMinPeekHeight
            setPeekHeightValue(outerHeight.dp)
        }
    }
}
