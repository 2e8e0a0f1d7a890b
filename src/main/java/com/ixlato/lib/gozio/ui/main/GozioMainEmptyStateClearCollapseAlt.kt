/*
 * Clears the empty state in the view model, then starts collapsing the bottom sheet.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GozioMainEmptyStateClearCollapseAlt(
    private val viewModel: GozioMainViewModel,
    private val coroutineScope: CoroutineScope,
    private val scaffoldState: BottomSheetScaffoldState
) : () -> Unit {
    override fun invoke() {
        viewModel.onEmptyStateClearClicked()
        // The collapse is launched, not awaited, so the view model is already updated while the
        // sheet animates closed.
        coroutineScope.launch { scaffoldState.bottomSheetState.collapse() }
    }
}
