/*
 * Drives a NestedScrollingChildHelper on the wrapped view so that Compose scroll and fling deltas
 * reach the view's nested-scrolling parents. Each pre-scroll and post-scroll first starts a nested
 * scroll on the axis guessed from the available delta. It then dispatches the negated whole-pixel
 * delta and turns what the parents report in a shared int array back into a consumed Offset. A
 * fling is offered whole, and then the running nested scroll is stopped.
 */
package com.ixlato.lib.gozio.ui.main

import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.math.ceil
import kotlin.math.floor

/**
 * [NestedScrollConnection] that forwards Compose nested scrolling to the nested scrolling parents of an
 * android [View], so that View-based scrolling containers can take part in it.
 */
class ViewInteropNestedScrollConnection(private val view: View) : NestedScrollConnection {

    /**
     * Reused out-array for consumed pixels, shared by both scroll callbacks; the NONE mode skips
     * lazy locking, so this assumes use from a single thread.
     */
    private val tmpArray by lazy(LazyThreadSafetyMode.NONE) { IntArray(2) }
    private val viewHelper by lazy(LazyThreadSafetyMode.NONE) {
        NestedScrollingChildHelper(view).apply { isNestedScrollingEnabled = true }
    }

    /**
     * Marks the wrapped view itself as nested-scroll enabled; the helper's own flag is set
     * separately when the helper is first created.
     */
    init {
        ViewCompat.setNestedScrollingEnabled(view, true)
    }

    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        // When no parent takes part for this axis and type, nothing is consumed and Compose keeps
        // the whole delta.
        return if (viewHelper.startNestedScroll(
                    guessScrollAxis(available),
                    source.toViewType()
                )
            ) {
            // Cleared so that values from an earlier dispatch are not read as consumption; deltas
            // are rounded away from zero and then negated, so 2.3 becomes -3 and -2.3 becomes 3.
            tmpArray.fill(0)
            // reverse direction
            viewHelper.dispatchNestedPreScroll(
                -(if (available.x >= 0f) ceil(available.x) else floor(available.x)).toInt(),
                -(if (available.y >= 0f) ceil(available.y) else floor(available.y)).toInt(),
                tmpArray,
                null,
                source.toViewType()
            )
            tmpArray.toOffset(available)
        } else {
            Offset.Zero
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        // Sends both the consumed and the leftover delta, rounded and negated as in onPreScroll;
        // whatever the parents consume further is written into tmpArray.
        return if (viewHelper.startNestedScroll(
                    guessScrollAxis(available),
                    source.toViewType()
                )
            ) {
            tmpArray.fill(0)
            // reverse direction
            viewHelper.dispatchNestedScroll(
                -(if (consumed.x >= 0f) ceil(consumed.x) else floor(consumed.x)).toInt(),
                -(if (consumed.y >= 0f) ceil(consumed.y) else floor(consumed.y)).toInt(),
                -(if (available.x >= 0f) ceil(available.x) else floor(available.x)).toInt(),
                -(if (available.y >= 0f) ceil(available.y) else floor(available.y)).toInt(),
                null,
                source.toViewType(),
                tmpArray
            )

            tmpArray.toOffset(available)
        } else {
            Offset.Zero
        }
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        var consumed = false
        // The fling counts as consumed if a parent takes it in pre-fling or in the fling itself,
        // which is dispatched flagged as already consumed.
        if (viewHelper.dispatchNestedPreFling(-available.x, -available.y) ||
            viewHelper.dispatchNestedFling(-available.x, -available.y, true)) {
            consumed = true
        }
        // Ends the nested scroll for touch type 0 if it has a parent, otherwise for non-touch type
        // 1; at most one type is stopped.
        if (viewHelper.hasNestedScrollingParent(0)) {
            viewHelper.stopNestedScroll(0)
        } else if (viewHelper.hasNestedScrollingParent(1)) {
            viewHelper.stopNestedScroll(1)
        }

        // All or nothing: a taken fling of (0, 800) returns (0, 800), and an untaken one returns
        // zero.
        return if (consumed) {
            available
        } else {
            Velocity.Zero
        }
    }
}
