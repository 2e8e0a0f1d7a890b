/*
 * Binds one CommonLazyItem to a shared click callback, so each action it raises is forwarded with
 * that item as the first argument.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

private class GozioBottomSheetItemClickHandler(
    private val onClick: (CommonLazyItem, CommonAction) -> Unit,
    private val item: CommonLazyItem
) : (CommonAction) -> Unit {
    override fun invoke(action: CommonAction) {
        onClick(item, action)
    }
}
