/*
 * Lays a foreground row over a background row and lets a horizontal drag slide the foreground
 * toward the start edge by a fixed width, uncovering the end-aligned background. The public
 * overload passes that fixed width to both slots and forwards to the general overload. The general
 * overload builds two swipe anchors from the measured width, turns per-direction thresholds into
 * per-transition ones through getDismissDirection, and offsets the foreground by the caller-owned
 * DismissState.
 */
package com.ixlato.lib.message.ui.main.compose

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissDirection.EndToStart
import androidx.compose.material.DismissDirection.StartToEnd
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.DismissValue.Default
import androidx.compose.material.DismissValue.DismissedToEnd
import androidx.compose.material.DismissValue.DismissedToStart
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ResistanceConfig
import androidx.compose.material.ThresholdConfig
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Width of the strip revealed behind the content; it sets the open anchor and is handed to both
 * slots so they can size to it.
 */
val behindBoxWidth = 120.dp

/**
 * A [Composable] that allows the user to swipe the content to offset the [content]
 * using a horizontal swipe gesture to reveal the [behindContent].
 *
 * @param dismissState The state of this component.
 * @param modifier Optional Modifier for this component.
 * @param swipeEnabled Whether the component can be swiped.
 * @param behindContent A composable that is stacked behind the [content] and is exposed when the
 * content is swiped. You can/should use the [dismissState] to have different backgrounds on
 * wheter the user is swiping to EndToStart (right to left in LTR) or StartToEnd
 * (left to right in LTR). This layout is aligned from the end of the [behindContent].
 * @param content The composable that this layout will track the gestures and update the state of
 * [dismissState].
 */
@ExperimentalMaterialApi
@Composable
fun SwipeToDismissPartial(
    modifier: Modifier = Modifier,
    swipeEnabled: Boolean = true,
    dismissState: DismissState,
    behindContent: @Composable RowScope.(Dp) -> Unit,
    content: @Composable RowScope.(Dp) -> Unit,
) = SwipeToDismissPartial(
    state = dismissState,
    modifier = modifier,
    enabled = swipeEnabled,
    background = { behindContent.invoke(this, behindBoxWidth) },
    dismissContent = { content.invoke(this, behindBoxWidth) }
)

/**
 * The foreground rests at offset 0 (Default) or at minus behindBoxWidth in pixels
 * (DismissedToStart); with no DismissedToEnd anchor, only a drag toward the start opens it.
 */
@ExperimentalMaterialApi
@Composable
fun SwipeToDismissPartial(
    state: DismissState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    dismissThresholds: (DismissDirection) -> ThresholdConfig = { FractionalThreshold(0.5f) },
    background: @Composable() RowScope.() -> Unit,
    dismissContent: @Composable() RowScope.() -> Unit
): Unit = BoxWithConstraints(modifier) {
    val width: Float
    val density = LocalDensity.current
    val isRtl = LayoutDirection.Rtl == LocalLayoutDirection.current

    with(constraints) {
        // Pixel width of the box; an anchor value must be in pixels because swipeable offsets are.
        width = maxWidth.toFloat()
    }
    // Anchor that reveals exactly behindBoxWidth of the background, in pixels
    val end = behindBoxWidth / with(density) { constraints.maxWidth.toDp() } * width * -1

    // For a 1080 px box at density 3 (360 dp), end is 120/360 × 1080 × -1 = -360 px, which is
    // behindBoxWidth in pixels, negative because the content moves toward the start.
    val anchors = mutableMapOf(0f to DismissValue.Default)
    anchors += end to DismissValue.DismissedToStart

    // Remembered so the lambda is rebuilt only when dismissThresholds changes; the two anchors
    // pair Default with DismissedToStart, which maps to EndToStart in either order.
    val thresholds: (DismissValue, DismissValue) -> ThresholdConfig = remember(dismissThresholds) {
        { from, to -> dismissThresholds(getDismissDirection(from, to)!!) }
    }
    // Dragging past the -end anchor uses factorAtMin and past 0 uses factorAtMax, both scaled
    // against the full width.
    val resistance = ResistanceConfig(
        basis = width,
        factorAtMin = 20f,
        factorAtMax = 10f,
    )
    // In RTL the lambda offset below is mirrored, so the drag is reversed to keep the content
    // following the finger.
    Box(
        Modifier.swipeable(
            state = state,
            anchors = anchors,
            thresholds = thresholds,
            orientation = Orientation.Horizontal,
            enabled = enabled,
            reverseDirection = isRtl,
            resistance = resistance
        )
    ) {
        // Fills the box behind the content and packs its children at the end edge, where the
        // moving row uncovers them.
        Row(
            modifier = Modifier.matchParentSize(),
            content = background,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End
        )
        // The offset is read inside the lambda, so drag updates move the row during placement
        // without recomposing the content.
        Row(
            Modifier
                .offset { IntOffset(state.offset.value.toInt(), 0) },
            content = dismissContent,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        )
    }
}

@Suppress("ComplexMethod")
private fun getDismissDirection(from: DismissValue, to: DismissValue): DismissDirection? {
    return when {
        // Only Default to Default fails this test and yields null.
        from != to || from != Default -> {
            // Settling on an anchor reports the side it lies on, and moving to or from Default
            // reports the side of the other anchor.
            when {
                from == to && from == DismissedToEnd -> StartToEnd
                from == to && from == DismissedToStart -> EndToStart
                from == Default && to == DismissedToEnd -> StartToEnd
                from == Default && to == DismissedToStart -> EndToStart
                from == DismissedToEnd && to == Default -> StartToEnd
                from == DismissedToStart && to == Default -> EndToStart
                else -> null
            }
        }
        else -> null
    }
}
