/*
 * Passes the updated filter set to the view model, then expands the bottom sheet if it is
 * collapsed. The view model call runs synchronously, and the expansion runs later in the coroutine
 * scope.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.material.BottomSheetScaffoldState
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GozioMainSearchUpdate(
    private val viewModel: GozioMainViewModel,
    private val coroutineScope: CoroutineScope,
    private val scaffoldState: BottomSheetScaffoldState
) : (Set<FilterParamValue>) -> Unit {
    override fun invoke(filters: Set<FilterParamValue>) {
        viewModel.onSearchUpdated(filters)
        coroutineScope.launch {
            // The state is checked inside the coroutine, so an expanded sheet is left as it is and
            // expand is never called on it.
            if (scaffoldState.bottomSheetState.isCollapsed) {
                scaffoldState.bottomSheetState.expand()
            }
        }
    }
}
