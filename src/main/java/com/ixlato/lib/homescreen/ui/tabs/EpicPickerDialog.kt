/*
 * The person picker in the home toolbar: the picker's profile header bound to the picker view
 * model. A tap resolves its action through the action handler and hands each flow to the
 * activity's onFlowUpdated.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.compose.runtime.Composable

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel
import com.ixlato.lib.picker.ui.dialog.compose.PickerProfilesView
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

@Composable
internal fun BaseHomescreenTabsActivity.EpicPickerDialog(
    pickerViewModel: PickerDialogViewModel,
    actionHandler: CommonActionHandler
) {
    val onClickAction: (CommonAction) -> Unit = { action ->
        addDisposableKt(
            actionHandler.getFlowForAction(action)
                .composeScheduler(scheduler)
                .subscribe({ flow -> onFlowUpdated(flow) }, { e -> Timber.e(e) })
        )
    }
    PickerProfilesView(pickerDialogViewModel = pickerViewModel, onClickAction = onClickAction)
}
