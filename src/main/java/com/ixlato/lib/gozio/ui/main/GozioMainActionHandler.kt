/*
 * Forwards each CommonAction to the view model together with the poiId taken from the current
 * detail params.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.runtime.State
import com.ixlato.lib.common.action.CommonAction

private class GozioMainActionHandler(
    private val viewModel: GozioMainViewModel,
    private val viewModelState: State<GozioMainViewModel.State?>
) : (CommonAction) -> Unit {
    override fun invoke(commonAction: CommonAction) {
        // The State is read when the action fires, so the current poiId is used. It is null when
        // the state or its detailParams is null.
        viewModel.handleAction(commonAction, viewModelState.value?.detailParams?.poiId)
    }
}
