/*
 * Adapts onClick to the list's item callback, passing on the clicked item and its action and then
 * hiding the dialog.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.runtime.MutableState

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

internal class PickerDialogItemClickHandler(
    private val onClick: (PickerDialogItem?, CommonAction) -> Unit,
    private val openDialog: MutableState<Boolean>,
) : (CommonLazyItem, CommonAction) -> Unit {
    override fun invoke(item: CommonLazyItem, action: CommonAction) {
        // The cast throws for any item that is not a PickerDialogItem, before openDialog is
        // cleared.
        onClick.invoke(item as PickerDialogItem, action)
        openDialog.value = false
    }
}
