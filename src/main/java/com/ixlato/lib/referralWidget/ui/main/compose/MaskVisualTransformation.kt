/*
 * Shows raw typed text through a display mask such as "(###)-###-####": each '#' takes the next
 * typed character and the other mask characters are put between them, only as far as there is
 * typed text to follow them. The value itself stays the raw text; the offset mapping moves the
 * cursor between the raw and the shown positions.
 */
package com.ixlato.lib.referralWidget.ui.main.compose

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class MaskVisualTransformation(private val mask: String) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val shown = StringBuilder()
        // rawToShown[i] is the shown position of raw character i; one more entry for the end.
        val rawToShown = IntArray(raw.length + 1)
        var rawIndex = 0
        for (maskChar in mask) {
            if (rawIndex >= raw.length) break
            if (maskChar == '#') {
                rawToShown[rawIndex] = shown.length
                shown.append(raw[rawIndex])
                rawIndex++
            } else {
                shown.append(maskChar)
            }
        }
        // Typed text longer than the mask is shown as it is after it.
        while (rawIndex < raw.length) {
            rawToShown[rawIndex] = shown.length
            shown.append(raw[rawIndex])
            rawIndex++
        }
        rawToShown[raw.length] = shown.length

        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = rawToShown[offset.coerceIn(0, raw.length)]

            override fun transformedToOriginal(offset: Int): Int =
                rawToShown.indexOfFirst { it >= offset }.let { if (it < 0) raw.length else it }
        }
        return TransformedText(AnnotatedString(shown.toString()), offsetMapping)
    }
}
