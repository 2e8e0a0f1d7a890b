/*
 * Renders a full-width outlined text input with a grey placeholder and a one-line error text
 * beneath it. The caller owns the text, passing the current value in and receiving edits through
 * onTextChange. Validity comes from a caller-supplied predicate, non-empty by default, and counts
 * only when the field is required. The keyboard action key can move focus to a next field and run
 * an extra callback.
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
 * isValid runs twice per composition, once for the red outline and once for the message, so it
 * should be cheap and free of side effects; with the defaults, an empty value shows both.
 */
@Composable
fun ScheduleText(
    modifier: Modifier = Modifier,
    hintRes: String,
    inputValue: String,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = true,
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Next,
    onAdditionalImeAction: (() -> Unit)? = null,
    isValid: () -> Boolean = { inputValue.isNotEmpty() },
    nextFocusRequester: FocusRequester? = null
) {
    Column(modifier = modifier.padding(top = CommonSize.default, bottom = CommonSize.small)) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Edits go straight to onTextChange, and the field shows only the inputValue the
            // caller passes back, so a caller that drops updates leaves the text unchanged.
            OutlinedTextField(
                value = inputValue,
                onValueChange = onTextChange,
                modifier = Modifier.fillMaxWidth().padding(horizontal = CommonSize.micro),
                isError = isRequired && !isValid(),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
                // Any IME action moves focus on and runs the extra callback
                keyboardActions = KeyboardActions {
                    // Focus is requested before the extra callback runs, and either step is
                    // skipped when its argument is null.
                    nextFocusRequester?.requestFocus()
                    onAdditionalImeAction?.invoke()
                },
                placeholder = {
                    Text(
                        text = hintRes, color = Color.Gray, style = CommonTypography.default.normal
                    )
                },
            )
        }
        // A valid or optional field still gets this Text with an empty string, so the row keeps
        // its space and the layout stays put when validity changes.
        Text(
            text = if (isRequired && !isValid()) {
                "Must provide value"
            } else "",
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}
