/*
 * Content of the picker dialog: the title, one row per person (or family, or add account) and the
 * sign-out text. A row tap reports the row and its action and hides the dialog; the sign-out text
 * hides the dialog and reports LogOutAction.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

@Composable
internal fun PickerDialogContent(
    items: List<PickerDialogItem>,
    onClick: (PickerDialogItem?, CommonAction) -> Unit,
    openDialog: MutableState<Boolean>,
    title: CommonText?,
    signOut: CommonText?,
) {
    val onItemClick = remember(onClick, openDialog) { PickerDialogItemClickHandler(onClick, openDialog) }
    Column(modifier = Modifier.padding(CommonSize.default)) {
        title?.toCompose(Modifier.fillMaxWidth().padding(bottom = CommonSize.default), TextAlign.Center)
        items.forEach { item ->
            item.createComposable(Modifier.fillMaxWidth()) { action -> onItemClick(item, action) }
        }
        signOut?.toCompose(
            Modifier
                .fillMaxWidth()
                .padding(top = CommonSize.default)
                .clickable(onClick = remember(onClick, openDialog) { PickerDialogLogOutHandler(openDialog, onClick) }),
            TextAlign.Center
        )
    }
}
