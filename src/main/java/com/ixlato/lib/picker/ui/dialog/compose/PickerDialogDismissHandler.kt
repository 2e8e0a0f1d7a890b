/*
 * Adapts onClick to a no-argument callback that reports DismissAction with a null item and leaves
 * any visibility flag untouched.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

internal class PickerDialogDismissHandler(
    private val onClick: (PickerDialogItem?, CommonAction) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick.invoke(null, DismissAction)
    }
}
