/*
 * Builds a Spanned from a string resource by putting a parameter in place of a placeholder and
 * wrapping that parameter in HTML tags given by the caller. replacePlaceholder calls the supplied
 * function with the placeholder as its argument, records where the placeholder sits and swaps in
 * the parameter. buildStyledText then inserts the start and close tags at those offsets and parses
 * the result as legacy-mode HTML.
 */
package com.brivitra.patientengagement.core.utilities

import android.text.Html
import android.text.Spanned

class StringUtilsKt {
    companion object {

        fun buildStyledText(
            getStringResourceWithPlaceholder: (string: String) -> String,
            parameter: String,
            htmlStartTag: String,
            htmlCloseTag: String
        ): Spanned {
            val replacement = replacePlaceholder(getStringResourceWithPlaceholder, parameter)
            val styledStringResource = replacement.first
            val startIndex = replacement.second
            // The end offset moves by the start tag's length because the start tag is inserted
            // first. Example: "Hi @StringUtilsPlaceholder@!" with "Ann" gives start 3 and end 6;
            // with "<b>" the close tag goes at 9, giving "Hi <b>Ann</b>!".
            val endIndex = replacement.third + htmlStartTag.length

            return Html.fromHtml(
                StringBuilder(styledStringResource)
                    .insert(startIndex, htmlStartTag)
                    .insert(endIndex, htmlCloseTag)
                    .toString(),
                Html.FROM_HTML_MODE_LEGACY
            )
        }

        private fun replacePlaceholder(
            getStringResourceWithPlaceholder: (string: String) -> String,
            parameter: String
        ): Triple<String, Int, Int> {
            val stringResourceWithPlaceholder = getStringResourceWithPlaceholder(STRING_UTILS_PLACEHOLDER)
            // The template is expected to contain the placeholder. The offsets follow its first
            // occurrence, while replace substitutes every occurrence.
            val startIndex = stringResourceWithPlaceholder.indexOf(STRING_UTILS_PLACEHOLDER)
            val endIndex = startIndex + parameter.length
            val styledStringResource = stringResourceWithPlaceholder
                .replace(STRING_UTILS_PLACEHOLDER, parameter)

            return Triple(styledStringResource, startIndex, endIndex)
        }

        /**
         * [STRING_UTILS_PLACEHOLDER] will be used for styling parameters
         */
        private const val STRING_UTILS_PLACEHOLDER = "@StringUtilsPlaceholder@"
    }
}
