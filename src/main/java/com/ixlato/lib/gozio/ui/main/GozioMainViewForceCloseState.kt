/*
 * Maps each bottom-sheet close event to the current wall-clock time in milliseconds, ignoring the
 * event itself.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.rxbus.GozioMainCloseBottomSheetEvent

private object GozioMainViewForceCloseState : Function1<GozioMainCloseBottomSheetEvent, Long> {
    override fun invoke(it: GozioMainCloseBottomSheetEvent): Long {
        return System.currentTimeMillis()
    }
}
