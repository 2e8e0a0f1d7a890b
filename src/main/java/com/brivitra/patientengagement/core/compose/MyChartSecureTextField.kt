/*
 * Builds a single-line password field by placing a tappable eye icon over the end of a
 * MyChartTextField inside a Box. Two remembered states, passwordVisible and transformationMethod,
 * are kept in step: a tap flips the flag and swaps the transformation between a fresh
 * PasswordTransformationMethod and null, which the text field receives on recomposition.
 */
package com.brivitra.patientengagement.core.compose

import android.text.method.PasswordTransformationMethod
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R

@Composable
fun MyChartSecureTextField(
    hintResId: Int? = null,
    hint: String? = null,
    onTextChangedCallback: (text: String) -> Unit,
    startingValue: String,
    maxLength: Int? = null,
    validator: Validator = Validator.None,
    onEditorAction: (() -> Unit)? = null
) {
    // true while the entered text is masked
    var passwordVisible by remember { mutableStateOf(true) }
    // Starts masked to match the initial true of passwordVisible.
    var transformationMethod: PasswordTransformationMethod? by remember { mutableStateOf(PasswordTransformationMethod()) }

    Box {
        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            hintResId = hintResId,
            hint = hint,
            onTextChangedCallback = onTextChangedCallback,
            startingValue = startingValue,
            singleLine = true,
            transformationMethod = transformationMethod,
            maxLength = maxLength,
            validator = validator,
            onEditorAction = onEditorAction
        )
        // A 44dp height with a 1:1 aspect ratio makes a 44×44dp box, and the 8dp padding leaves a
        // 28×28dp icon; because clickable follows padding, only that inner square responds to
        // taps.
        Image(
            painter = painterResource(if (passwordVisible) R.drawable.wp_eye_crossed_out else R.drawable.wp_eye),
            contentDescription = LocalContext.current.getString(if (passwordVisible) R.string.wp_secure_text_field_show_text_entry else R.string.wp_secure_text_field_hide_text_entry),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .height(44.dp)
                .aspectRatio(1f, matchHeightConstraintsFirst = true)
                .padding(8.dp)
                .clickable {
                    passwordVisible = !passwordVisible
                    // Both states change in the same click so the icon and the field never
                    // disagree.
                    transformationMethod = if (passwordVisible) PasswordTransformationMethod() else null
                },
            colorFilter = ColorFilter.tint(Color(LocalContext.current.getColor(R.color.wp_Grey)))
        )
    }
}
