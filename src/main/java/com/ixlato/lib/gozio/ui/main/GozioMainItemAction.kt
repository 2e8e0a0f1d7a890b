/*
 * Routes an action raised by a lazy list item to the view model.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

private class GozioMainItemAction(
    private val viewModel: GozioMainViewModel
) : (CommonLazyItem, CommonAction) -> Unit {
    /**
     * The item is ignored, and handleAction is called with the action alone and no poiId.
     */
    override fun invoke(item: CommonLazyItem, action: CommonAction) = viewModel.handleAction(action)
}
