/*
 * The instructions dialog shown when the path screen opens: the ready-to-start title, the start
 * instruction and a button labelled with the start string. Tapping the button or outside closes
 * it (isShown goes false) and reports the dismissal through onDismiss.
 */
package com.ixlato.lib.wayfinding.ui.path

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun WayfindingInstructionsDialog(
    screenStrings: WayfindingPathViewModel.State.ScreenStrings,
    isShown: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    val dismiss = {
        isShown.value = false
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = dismiss,
        title = screenStrings.readyToStart?.let { { Text(text = it) } },
        text = screenStrings.startInstruction?.let { { Text(text = it) } },
        confirmButton = {
            TextButton(onClick = dismiss) {
                WayfindingInstructionsButtonText(screenStrings)
            }
        }
    )
}
