/*
 * Masks password input in Compose with one bullet per character, except the last character, which
 * stays visible.
 */
package com.ixlato.lib.milton.common.textfield

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PasswordTransformationWithLastCharPreview : VisualTransformation {

    /**
     * The output length always equals the input length, so the identity offset mapping keeps
     * cursor positions valid; for example, "abc" becomes "••c".
     */
    override fun filter(text: AnnotatedString): TransformedText {
        return TransformedText(
            AnnotatedString(
                text.foldIndexed("") { index, acc, char ->
                    acc + if (text.isNotEmpty() && index == text.length - 1) char else '•'
                }
            ), OffsetMapping.Identity
        )
    }
}
