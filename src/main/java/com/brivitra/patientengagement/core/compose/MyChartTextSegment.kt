/*
 * Turns plain strings into styled Compose AnnotatedString content. Each segment pairs text with a
 * FontRamp, optional underline or bold flags and an optional color override. applyTo resolves the
 * ramp's style through MyChartTextView and wraps the segment's text in a matching SpanStyle.
 * buildSegments splits a full string around each occurrence of a link substring, giving link
 * pieces the link style and every other piece the description style.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

data class MyChartTextSegment(
    val text: String,
    val fontRamp: FontRamp,
    val attributes: List<MyChartTextSegmentAttribute> = emptyList(),
    val overrideColor: Int? = null,
) {
    /**
     * @param builder The AnnotatedString.Builder to apply the segment to.
     */
    fun applyTo(builder: AnnotatedString.Builder) {
        // The resolved ramp style supplies the default color, size and weight.
        val textSegment = MyChartTextView.resolveStyle(fontRamp)
        // An override color, given as an ARGB int, takes precedence over the ramp's text color.
        val color = Color(
            overrideColor ?: textSegment.getTextColor(false)
        )
        val fontSize = textSegment.fontSize.sp
        val textDecoration = if (attributes.contains(MyChartTextSegmentAttribute.UNDERLINE)) TextDecoration.Underline else TextDecoration.None
        // BOLD forces bold weight; otherwise the ramp's own weight is converted for Compose.
        val fontWeight =
            if (attributes.contains(MyChartTextSegmentAttribute.BOLD)) FontWeight.Bold else textSegment.fontWeight.toCompose()
        val segment = builder.pushStyle(SpanStyle(color, fontSize, fontWeight = fontWeight, textDecoration = textDecoration))
        // The finally block pops the pushed style even if append throws, so text appended later is
        // not left carrying this style.
        try {
            builder.append(text)
        } finally {
            builder.pop(segment)
        }
    }

    companion object {
        /**
         * Splits a string into a list of MyChartTextSegment.
         * linkText will receive a different style when it is
         * added as a MyChartTextSegment
         */
        fun buildSegments(
            fullText: String,
            linkText: String,
            descriptionStyle: MyChartTextSegment,
            linkStyle: MyChartTextSegment
        ): List<MyChartTextSegment> =
            fullText.splitOnSubstring(linkText)
                .fold(mutableListOf<MyChartTextSegment>()) { acc, s ->
                    if (s.equals(linkText, true)) {
                        // For example, "Read the terms now" with linkText "terms" splits into
                        // "Read the ", "terms" and " now", and only the middle piece takes this
                        // branch.
                        acc += MyChartTextSegment(
                            s,
                            linkStyle.fontRamp,
                            linkStyle.attributes,
                            linkStyle.overrideColor
                        )
                    } else {
                        // Text that starts with the link, such as "terms apply", splits into "",
                        // "terms" and " apply", so it yields an empty description segment.
                        acc += MyChartTextSegment(
                            s,
                            descriptionStyle.fontRamp,
                            descriptionStyle.attributes,
                            descriptionStyle.overrideColor
                        )
                    }
                    // The fold returns the same mutable list each time, building it in order.
                    acc
                }

        /**
         * Wraps each occurrence of the separator in a marker and splits on that marker,
         * keeping the separator as its own element.
         */
        private fun String.splitOnSubstring(separator: String) =
            replace(separator, "~|~$separator~|~").split("~|~")
    }
}
