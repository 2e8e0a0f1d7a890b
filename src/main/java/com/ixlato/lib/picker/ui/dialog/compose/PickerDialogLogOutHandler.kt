/*
 * No-argument sign-out callback that clears openDialog first and then reports LogOutAction with a
 * null item, the reverse of the item click handler's order.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.runtime.MutableState

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

internal class PickerDialogLogOutHandler(
    private val openDialog: MutableState<Boolean>,
    private val onClick: (PickerDialogItem?, CommonAction) -> Unit,
) : () -> Unit {
    override fun invoke() {
        openDialog.value = false
        onClick.invoke(null, LogOutAction)
    }
}
