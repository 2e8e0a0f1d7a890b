/*
 * Suspends while it expands the bottom sheet, but only when the sheet is collapsed. An expanded
 * sheet is left untouched.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.material.BottomSheetScaffoldState

private suspend fun expandIfCollapsed(scaffoldState: BottomSheetScaffoldState) {
    if (scaffoldState.bottomSheetState.isCollapsed) {
        scaffoldState.bottomSheetState.expand()
    }
}
