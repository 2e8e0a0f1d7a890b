/*
 * Tells the view model that the empty-state clear was clicked, then collapses the bottom sheet.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GozioMainEmptyStateClearCollapse(
    private val viewModel: GozioMainViewModel,
    private val coroutineScope: CoroutineScope,
    private val scaffoldState: BottomSheetScaffoldState
) : () -> Unit {
    override fun invoke() {
        viewModel.onEmptyStateClearClicked()
        // collapse suspends, so it is launched in the scope. invoke returns without waiting for
        // the sheet to finish collapsing.
        coroutineScope.launch { scaffoldState.bottomSheetState.collapse() }
    }
}
