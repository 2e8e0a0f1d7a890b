/*
 * Pushes bottom sheet drag progress into a produce-state scope, so composables reading that state
 * follow the sheet as it moves.
 */
package com.ixlato.lib.gozio.ui.main

import android.view.View
import androidx.compose.runtime.ProduceStateScope
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback

/** A [BottomSheetCallback] that reports the slide offset back to the supplied produce-state scope. */
class ProgressBottomSheetCallback(
    private val produceStateScope: ProduceStateScope<Float>,
) : BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Each slide event overwrites the state; Material reports offsets from -1 when hidden to 1
        // when expanded.
        produceStateScope.value = slideOffset
    }
    /**
     * Only the continuous offset is used, so discrete state changes are ignored.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {}
}
