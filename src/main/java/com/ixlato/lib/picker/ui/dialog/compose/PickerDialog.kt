/*
 * Shows a picker in a modal dialog whose visibility lives in a local remembered flag, so the
 * dialog hides itself once closed. Outside taps or back presses report DismissAction with a null
 * item and then hide the dialog. The same flag goes to the content, so its handlers can hide the
 * dialog too.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.window.Dialog

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

@Composable
fun PickerDialog(
    modifier: Modifier = Modifier,
    onClick: (PickerDialogItem?, CommonAction) -> Unit,
    title: CommonText?,
    items: List<PickerDialogItem>,
    signOut: CommonText?,
) {
    // Starts true and is never set back to true here, so once hidden the dialog stays gone while
    // this call site remains in composition.
    val openDialog = remember { mutableStateOf(true) }
    if (openDialog.value) {
        val dismiss = remember(onClick, openDialog) {
            {
                onClick.invoke(null, DismissAction)
                openDialog.value = false
            }
        }
        Dialog(
            onDismissRequest = dismiss,
        ) {
            Surface(
                modifier = modifier.clip(RoundedCornerShape(CommonSize.default)),
                color = MaterialTheme.colors.surface,
            ) {
                PickerDialogContent(
                    items = items,
                    onClick = onClick,
                    openDialog = openDialog,
                    title = title,
                    signOut = signOut,
                )
            }
        }
    }
}
