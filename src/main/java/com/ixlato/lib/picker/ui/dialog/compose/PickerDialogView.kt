/*
 * Turns the view model's RxJava state stream into Compose state that starts as null, draws nothing
 * until a first state arrives, and sends clicks back to the view model.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState

import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel

@Composable
fun PickerDialogView(dialogViewModel: PickerDialogViewModel) {
  dialogViewModel.stateObservable.subscribeAsState(null).value?.also { dialogState ->
    Box {
      PickerDialog(
        title = dialogState.layout.title,
        items = dialogState.displayItems,
        signOut = dialogState.layout.signOutText,
        onClick = { item, action ->
          dialogViewModel.handleAction(item, action)
        }
      )
    }
  }
}
