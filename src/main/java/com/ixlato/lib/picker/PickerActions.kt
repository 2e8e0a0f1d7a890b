/*
 * Builds the common action that pushes the picker in-app link to open the picker dialog.
 */
package com.ixlato.lib.picker

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink

object PickerActions {
    /**
     * This is a getter, so each read builds a new action.
     */
    val pickerDialogAction: CommonAction
        get() = CommonActionInternalAppLink.push(
            link = PickerAppLink.picker(),
        )
}
