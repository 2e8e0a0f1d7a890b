/*
 * Renders a date-of-birth text field that holds up to eight raw digits, shows them as mm/dd/yyyy
 * through a mask, and puts an error line underneath. The caller owns the text: it passes in
 * inputValue, and each accepted edit goes back out through onTextChange. Whether the text is valid
 * comes from isValid, which by default is isValidDob on the raw digits. The keyboard action first
 * moves focus to nextFocusRequester and then runs onAdditionalImeAction.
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

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle

/**
 * The default isValid captures inputValue, so it checks the text from the current recomposition.
 */
@Composable
fun ScheduleDate(
    modifier: Modifier = Modifier,
    hintRes: String,
    inputValue: String,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = true,
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Next,
    onAdditionalImeAction: (() -> Unit)? = null,
    isValid: () -> Boolean = { isValidDob(inputValue) },
    nextFocusRequester: FocusRequester? = null,
) {

    Column(
        modifier = modifier
            .padding(
                top = CommonSize.default,
                bottom = CommonSize.small
            )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            OutlinedTextField(
                value = inputValue,
                onValueChange = {
                    // At most the eight digits of MMddyyyy
                    if (it.length <= 8) {
                        // A longer value is never passed up, so the field keeps its previous text.
                        // The check counts characters of any kind, not only digits.
                        onTextChange(it)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonSize.micro),
                isError = isRequired && isValid().not(),
                visualTransformation = MaskVisualTransformation("##/##/####"),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(
                    onAny = {
                        nextFocusRequester?.requestFocus()
                        onAdditionalImeAction?.invoke()
                    }
                ),
                placeholder = {
                    Text(
                        text = hintRes,
                        color = Color.Gray,
                        style = CommonTypography.default.normal
                    )
                }
            )

        }

        // The Text stays in the layout when there is no error because its text is then an empty
        // string.
        Text(
            text = if (isRequired && isValid().not()) "Please enter valid Date Of Birth (mm/dd/yyyy)" else "",
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}

/**
 * Parses the raw digits as MMddyyyy. For example, "01152000" becomes 15 January 2000 and returns
 * true. Short input such as "0115" cannot be parsed and returns false.
 */
fun isValidDob(inputValue: String): Boolean {
    return try {
        val date = LocalDate.parse(inputValue, DateTimeFormatter.ofPattern("MMdduuuu").withResolverStyle(ResolverStyle.STRICT))
        // Today's date is valid, but any future date returns false.
        date.isBefore(LocalDate.now()) || date.isEqual(LocalDate.now())
    } catch (e: DateTimeParseException) {
        false
    }
}
