/*
 * Composable that shows PickerProfilesView bound to the activity's pickerViewModel and turns each
 * clicked CommonAction into flow updates. The click callback asks actionHandler for that action's
 * flow, applies the activity's scheduler, then passes each emitted flow to onFlowUpdated and logs
 * any error with Timber.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.compose.runtime.Composable

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.picker.ui.dialog.compose.PickerProfilesView
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

internal class PickerProfilesContent(
  private val activity: BaseHomescreenTabsActivity
) : @Composable() () -> Unit {
  @Composable
  override fun invoke() {
    // Each subscription is handed to addDisposableKt rather than kept here, so this class holds no
    // reference to it after a click.
    val onClickAction: (CommonAction) -> Unit = { actionToUse ->
      activity.addDisposableKt(
        activity.actionHandler.getFlowForAction(actionToUse)
          .composeScheduler(activity.scheduler)
          .subscribe({ flow -> activity.onFlowUpdated(flow) }, { e -> Timber.e(e) })
      )
    }
    PickerProfilesView(onClickAction = onClickAction, pickerDialogViewModel = activity.pickerViewModel)
  }
}
