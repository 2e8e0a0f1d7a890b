/*
 * Composable header that stacks optional location name, address, distance and ETA texts in a
 * column and reports the column's rendered height in Dp. A custom Layout wraps the column so its
 * height can be read during placement. The policy is remembered per callback, so passing a new
 * lambda rebuilds it. Null texts emit nothing.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun GozioNavStepHeaderView(
    modifier: Modifier,
    locationName: CommonText?,
    locationAddress: CommonText?,
    locationDistance: CommonText?,
    locationEta: CommonText?,
    onHeaderMeasuredHeight: (Dp) -> Unit,
) {

    // Reports the measured height of the content while placing it
    val measurePolicy = remember(onHeaderMeasuredHeight) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Only the first child is measured, which is the single Column from content. The
                // incoming constraints pass straight through, so the header is exactly as large as
                // its column.
                val placeableContent = measurables[0].measure(constraints)
                return layout(placeableContent.width, placeableContent.height) {
                    placeableContent.place(IntOffset.Zero)
                    // This runs inside the placement block, so it fires on every placement pass,
                    // even when the height has not changed. toDp uses the current density, so 300
                    // px at density 2 reports 150.dp.
                    onHeaderMeasuredHeight(placeableContent.height.toDp())
                }
            }
        }
    }

    Layout(
        content = {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.spacedBy(CommonSize.small),
                horizontalAlignment = Alignment.Start
            ) {

                // spacedBy adds space only between texts that are actually emitted, so a skipped
                // null leaves no gap.
                locationName?.toCompose(modifier = Modifier.fillMaxWidth())
                locationAddress?.toCompose(modifier = Modifier.fillMaxWidth())
                locationDistance?.toCompose(modifier = Modifier.fillMaxWidth())
                locationEta?.toCompose(modifier = Modifier.fillMaxWidth())
            }
        },
        measurePolicy = measurePolicy
    )
}
