/*
 * Renders a pick-one field: a text field shows the current selection, a menu lists the string
 * options, and an error line sits underneath. The component holds only whether the menu is open.
 * The chosen value lives with the caller, who receives each pick through onTextChange and must
 * pass it back as selection for the field and error state to change. Until a real value comes
 * back, selection equals hintRes, and that equality is what marks the field as missing.
 */
package com.ixlato.lib.referralWidget.ui.main.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography

/**
 * hintRes is a plain string that serves both as the text shown before a choice and as the "nothing
 * chosen" marker, so an option equal to hintRes would also count as missing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ScheduleDropdown(
    modifier: Modifier = Modifier,
    hintRes: String,
    values: List<String>,
    selection: String = hintRes,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    onAdditionalImeAction: (() -> Unit)? = null,
    nextFocusRequester: FocusRequester? = null,
) {
    // Open state is local and remembered across recompositions; the box's toggle, dismissal and
    // item clicks all write it.
    var isExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.padding(
            top = CommonSize.default,
            bottom = CommonSize.small
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            ExposedDropdownMenuBox(
                expanded = isExpanded,
                onExpandedChange = { isExpanded = it }
            ) {
                // yes it's a readonly text field with a dropdown on top.
                // yes it's disabled.
                TextField(
                    value = selection,
                    onValueChange = onTextChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CommonSize.micro),
                    enabled = false,
                    readOnly = true,
                    isError = isRequired && selection == hintRes,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = keyboardType,
                        imeAction = imeAction,
                    ),
                    keyboardActions = KeyboardActions { // On "done" or "next"
                        // Focus moves on first, then the optional extra action runs.
                        nextFocusRequester?.requestFocus()
                        onAdditionalImeAction?.invoke()
                    }
                )

                ExposedDropdownMenu(
                    expanded = isExpanded,
                    onDismissRequest = { isExpanded = false }
                ) {
                    // Each pick closes the menu before reporting the value; for example, choosing
                    // "Morning" calls onTextChange("Morning"), and the error clears only once the
                    // caller supplies "Morning" as selection.
                    values.forEach { v ->
                        DropdownMenuItem(onClick = {
                            isExpanded = false
                            onTextChange(v)
                        }) { Text(text = v) }
                    }
                }
            }
        }
        // This error line is always composed and shows empty text when a value is present, using
        // the same test as isError above.
        Text(
            text = if (isRequired && selection == hintRes) "Must provide value" else "",
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}
