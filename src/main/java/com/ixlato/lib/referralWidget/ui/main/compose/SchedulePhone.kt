/*
 * Renders a phone-number field whose text is owned by the caller. The field only shows inputValue
 * and passes accepted edits back through onTextChange, so the parent must store each edit and
 * recompose with the new value. One isValid check drives both the field's error outline and the
 * message line beneath it. Any keyboard action first moves focus to the optional next field and
 * then runs the optional extra callback.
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
 * By default isValid checks that inputValue has exactly 10 characters of any kind, not only
 * digits. With isRequired true, an empty field therefore starts in the error state: length 0 fails
 * and length 10 passes.
 */
@Composable
fun SchedulePhone(
    modifier: Modifier = Modifier,
    hintRes: String, // Hint string
    inputValue: String, // Current input value passed as a parameter
    onTextChange: (String) -> Unit, // Callback to notify parent of text change
    isRequired: Boolean = true, // Indicates if input is mandatory
    keyboardType: KeyboardType, // Keyboard type for the text field
    imeAction: ImeAction = ImeAction.Next, // Default IME action
    isValid: () -> Boolean = {
        inputValue.length == 10
    }, // Validation logic
    onAdditionalImeAction: (() -> Unit)? = null, // Optional callback for additional IME action
    nextFocusRequester: FocusRequester? = null // Focus requester for the next field, if applicable
) {
    // **UI structure for the phone input field**
    Column(
        modifier = modifier.padding(
            top = CommonSize.default,
            bottom = CommonSize.small
        )
    ) {
        // **OutlinedTextField** for phone input field
        Column(modifier = Modifier.fillMaxWidth()) {
            // The mask is only a display pattern given to MaskVisualTransformation. The value
            // handed back stays the raw typed text, so the limits here count 10 characters, not
            // the 14 of "(###)-###-####".
            OutlinedTextField(
                value = inputValue, // Controlled input value passed from the parent
                onValueChange = { newValue ->
                    if (newValue.length <= 10) {
                        // An edit longer than 10 characters is dropped whole rather than cut down,
                        // so pasting an 11-character string leaves the previous value unchanged.
                        // Because the field is controlled, skipping this callback is what rejects
                        // the edit.
                        onTextChange(newValue) // Delegate change to the parent
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonSize.micro),
                placeholder = {
                    Text(
                        text = hintRes,
                        color = Color.Gray,
                        style = CommonTypography.default.normal
                    )
                },
                visualTransformation = MaskVisualTransformation("(###)-###-####"),
                isError = isRequired && !isValid(), // Mark field as error if invalid and required
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(
                    onAny = {
                        nextFocusRequester?.requestFocus() // Move focus to the next field
                        onAdditionalImeAction?.invoke() // Trigger additional IME action if provided
                    }
                )
            )
        }

        // **Error Handling**: Display error message below the input field if required
        Text(
            text = if (isRequired && !isValid()) {
                "Please enter valid phone number"
            } else {
                ""
            },
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}
