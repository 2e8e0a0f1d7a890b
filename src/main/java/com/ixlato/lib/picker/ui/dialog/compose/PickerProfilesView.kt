/*
 * Renders the picker's profile header from the dialog view model's state stream, showing a
 * signed-in or signed-out card and sending taps back through onClickAction.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.picker.PickerActions
import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel

@Composable
fun PickerProfilesView(
    modifier: Modifier = Modifier,
    pickerDialogViewModel: PickerDialogViewModel,
    onClickAction: (CommonAction) -> Unit
) {
    // The initial value is null, so nothing is drawn until the observable first emits; each later
    // emission recomposes.
    pickerDialogViewModel.stateObservable.subscribeAsState(null).value?.apply {

        if (isLoggedIn) {
            // This is null when no item is selected. If several items are flagged, the first one
            // wins.
            val selectedItem = displayItems.firstOrNull { it.isSelected }
            PickerDialogAuth(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(CommonSize.default),
                selectedPerson = selectedItem,
                signInText = layout.signInText
            ) {
                onClickAction.invoke(PickerActions.pickerDialogAction)
            }
        } else {
            PickerDialogNoAuth(
                modifier = modifier.fillMaxWidth(),
                signInText = layout.signInText
            ) {
                // The tap does nothing unless both the sign-in text and its action are present.
                layout.signInText?.action?.run {
                    onClickAction.invoke(this)
                }
            }
        }
    }
}
