/*
 * Expands a collapsed bottom sheet and passes the chosen suggested search, which may be null, to
 * the view model.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.material.BottomSheetScaffoldState
import com.ixlato.lib.gozio.api.response.GozioStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GozioMainSuggestedSearch(
    private val coroutineScope: CoroutineScope,
    private val viewModel: GozioMainViewModel,
    private val scaffoldState: BottomSheetScaffoldState
) : (GozioStyle.SuggestedSearch?) -> Unit  {
    override fun invoke(search: GozioStyle.SuggestedSearch?) {
        // launch only schedules the expansion, so onSuggestedSearchUpdated runs before the sheet
        // has finished expanding.
        coroutineScope.launch {
            if (scaffoldState.bottomSheetState.isCollapsed) {
                scaffoldState.bottomSheetState.expand()
            }
        }
        viewModel.onSuggestedSearchUpdated(search)
    }
}
