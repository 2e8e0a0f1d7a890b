/*
 * Renders a zip-code input field with an error caption beneath it. The caller owns the text: edits
 * of up to nine characters go to onTextChange, and the field shows whatever inputValue is passed
 * back, displayed through a five-plus-four mask. Validity is checked again on each recomposition
 * and drives both the red outline and the caption.
 */
package com.ixlato.lib.referralWidget.ui.main.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography

/**
 * The default isValid accepts only lengths 5 or 9, so a six-character value is flagged while
 * isRequired is true. Errors are never shown when isRequired is false.
 */
@Composable
fun ScheduleZipCode(
    modifier: Modifier = Modifier,
    hintRes: String,
    inputValue: String,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = true,
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Next,
    isValid: () -> Boolean = { inputValue.length == 5 || inputValue.length == 9 },
    onAdditionalImeAction: (() -> Unit)? = null,
    nextFocusRequester: FocusRequester? = null
) {
    // The mask has nine # slots, matching the nine-character cap applied in onValueChange.
    val mask = "#####-####"
    Column(
        modifier = modifier.padding(top = CommonSize.default, bottom = CommonSize.small)
    ) {
        Column(Modifier.fillMaxWidth()) {
            // Any IME action first moves focus to nextFocusRequester, then runs
            // onAdditionalImeAction. Either may be null.
            OutlinedTextField(
                value = inputValue,
                onValueChange = { local ->
                    if (local.length <= 9) {
                        // An edit longer than nine characters, such as a ten-character paste, is
                        // dropped whole, not truncated, so the previous value stays.
                        onTextChange(local)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonSize.micro),
                placeholder = { Text(hintRes, color = Color.Gray, style = CommonTypography.default.normal) },
                isError = isRequired && isValid().not(),
                visualTransformation = MaskVisualTransformation(mask),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(onAny = {
                    nextFocusRequester?.requestFocus()
                    onAdditionalImeAction?.invoke()
                })
            )
        }
        // The caption Text is always composed, with an empty string when valid, so it keeps its
        // slot below the field.
        Text(
            text = if (isRequired && isValid().not()) "Must provide valid Zip Code" else "",
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}
