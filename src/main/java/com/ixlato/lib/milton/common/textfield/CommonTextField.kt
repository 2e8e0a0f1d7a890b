/*
 * Describes a text field's look and input as decoded from JSON by Moshi, and parcels it for
 * Android; the raw type strings are resolved into a Style and an input type, with a default when a
 * string is not recognized.
 *
 * Renders a CommonTextField as a Material TextField inside a rounded, bordered box when its style
 * is RoundBox, and renders nothing for any other style. The caller owns the text: edits go out
 * through onFieldChange, and the field shows only the fieldValue passed back in. For
 * password-keyboard fields, a remembered flag briefly reveals the last typed character. Growing
 * input sets the flag, a coroutine clears it 500 ms later, and the visual transformation then
 * switches to full masking. A second remembered state tracks focus to pick the border colour, and
 * an error always overrides it.
 */
package com.ixlato.lib.milton.common.textfield

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Parcelize
data class CommonTextField constructor(
    @Json(name = "type")
    private val _type: String? = null,
    @Json(name = "placeholder")
    val placeholder: String? = null,
    @Json(name = "accent_color")
    val accentColor: CommonColor? = null,
    @Json(name = "input_type")
    private val _inputType: String? = null,
    @Json(name = "limit")
    val limit: Int? = null
) : Parcelable {

    /**
     * Not parcelled; it is rebuilt from _type whenever the object is constructed, so a null or
     * unknown key such as "box" yields RoundBox and a debug log.
     */
    @IgnoredOnParcel
    val style = Style.values().firstOrNull { it.apiKey == _type }
        ?: Style.RoundBox.also {
            Timber.d("Error with common text field style $_type, defaulting to Round Box")
        }

    @IgnoredOnParcel
    val inputType = CommonTextFieldInputType.getType(_inputType)

    enum class Style(val apiKey: String) {
        RoundBox("round_box");
    }

    companion object {

        private const val STYLE_ROUND_BOX = "round_box"

    }
}

/**
 * Corner radius shared by the outer box background, its border and the TextField shape.
 */
val CommonTextFieldBorderRoundness = 4.dp
val CommonTextFieldBorderWidth = 1.dp
/**
 * Border width used only when the value is blank and not in error.
 */
val CommonTextFieldBorderWidthUnfocused = 1.dp
/**
 * Border width used when the field is in error or holds non-blank text, whether or not it has
 * focus.
 */
val CommonTextFieldBorderWidthFocused = 2.dp

@Composable
internal fun CommonTextField.toCompose(
    modifier: Modifier = Modifier.addSemanticsTestTag(placeholder),
    fieldValue: String,
    label: @Composable (() -> Unit)? = null,
    singleLine: Boolean = false,
    onFieldChange: (String) -> Unit,
    isErrorValue: Boolean,
    imeAction: ImeAction?,
    keyboardActions: KeyboardActions = KeyboardActions(),
    trailingIcon: @Composable (() -> Unit)? = null,
    readOnly: Boolean = false
) {
    // Starts true only for the Password input type, and remember has no key, so the flag persists
    // across recompositions until changed below.
    val showPasswordCharBriefly =
        remember { mutableStateOf(inputType is CommonTextFieldInputType.Password) }
    var visualTransformation: VisualTransformation = VisualTransformation.None

    // This branch tests the keyboard type, while the flag's starting value tests the input type
    // itself; an empty value gets no masking at all.
    if (inputType.keyboardType == KeyboardType.Password) {
        if (AnnotatedString(fieldValue).isNotEmpty()) {
            val coroutineScope = rememberCoroutineScope()
            // Reveal the last typed character for a short moment, then mask it again
            DisposableEffect(showPasswordCharBriefly.value) {
                if (showPasswordCharBriefly.value) {
                    coroutineScope.launch {
                        delay(500)
                        showPasswordCharBriefly.value = false
                    }
                }
                onDispose { }
            }

            // While the flag is true, the last character stays visible; once it is false, every
            // character is masked.
            visualTransformation = if (showPasswordCharBriefly.value) {
                PasswordTransformationWithLastCharPreview()
            } else {
                PasswordVisualTransformation()
            }
        }
    }

    // Only RoundBox produces any UI; the else branch emits nothing.
    when (style) {
        CommonTextField.Style.RoundBox -> {
            val shape = RoundedCornerShape(CommonTextFieldBorderRoundness)
            val activeColor =
                accentColor?.getColorCompose() ?: MaterialTheme.colors.onBackground
            val inactiveColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium)
            val errorColor = MaterialTheme.colors.error
            // Starts as the inactive colour and changes only through focus events, because
            // remember has no key.
            val colorToShowForBorder = remember { mutableStateOf(inactiveColor) }
            val fillBackgroundColor = MaterialTheme.colors.surface

            // Example: "abc" with no error gives 2.dp, while "   " is blank and gives 1.dp.
            val borderWidth = when {
                isErrorValue -> CommonTextFieldBorderWidthFocused
                fieldValue.isNotBlank() -> CommonTextFieldBorderWidthFocused
                else -> CommonTextFieldBorderWidthUnfocused
            }
            // The focus-driven colour applies only when there is no error; an error always shows
            // the error colour.
            val borderColor = if (!isErrorValue) {
                colorToShowForBorder.value
            } else {
                errorColor
            }

            Box(
                modifier = modifier
                    .background(color = fillBackgroundColor, shape = shape)
                    .border(
                        border = BorderStroke(
                            width = borderWidth,
                            color = borderColor
                        ),
                        shape = shape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                val fieldModifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, end = 2.dp)
                    .onFocusChanged {
                        // Focus moves the border between the accent colour, or onBackground when
                        // there is no accent, and the medium-alpha onSurface colour.
                        colorToShowForBorder.value =
                            if (it.isFocused) activeColor else inactiveColor
                    }
                    .addSemanticsTestTag(placeholder)
                // The same style is applied to both the entered text and the placeholder so that
                // they line up.
                val textStyle = CommonTypography.default.normal
                TextField(
                    value = fieldValue,
                    readOnly = readOnly,
                    onValueChange = { newValue ->
                        if (newValue.length > fieldValue.length) {
                            // Only a longer value counts as typing, so deleting characters or
                            // replacing them at the same length leaves the current masking
                            // unchanged.
                            showPasswordCharBriefly.value = true
                        }
                        when (inputType) {
                            CommonTextFieldInputType.Text,
                            CommonTextFieldInputType.Email,
                            CommonTextFieldInputType.Password -> {
                                onFieldChange(newValue)
                            }
                            CommonTextFieldInputType.Number -> {
                                // Only digits are accepted for numeric fields
                                if (newValue.all { it.isDigit() }) {
                                    // For example, "12a" is rejected and onFieldChange is not
                                    // called, so the displayed value stays as it was. all() is
                                    // true for an empty string, so clearing the field is still
                                    // reported.
                                    onFieldChange(newValue)
                                }
                            }
                        }
                    },
                    modifier = fieldModifier,
                    textStyle = textStyle,
                    label = label,
                    placeholder = {
                        Text(
                            text = placeholder.orEmpty(),
                            modifier = Modifier.addSemanticsTestTag(inputType.toString()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textStyle
                        )
                    },
                    trailingIcon = trailingIcon,
                    isError = isErrorValue,
                    visualTransformation = visualTransformation,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = inputType.keyboardType,
                        imeAction = imeAction ?: ImeAction.Default
                    ),
                    keyboardActions = keyboardActions,
                    singleLine = singleLine,
                    shape = shape,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = LocalCommonTheme.current.backgroundVariant?.getColorCompose()
                            ?: MaterialTheme.colors.onSurface.copy(alpha = 0.12f),
                        cursorColor = accentColor?.getColorCompose()
                            ?: MaterialTheme.colors.primary,
                        focusedIndicatorColor = accentColor?.getColorCompose()
                            ?: MaterialTheme.colors.primary,
                    ),
                )
            }
        }
        else -> {}
    }
}
