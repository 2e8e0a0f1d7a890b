/*
 * Strips a phone number down to its digits, then derives two display formats and a dial intent
 * from those digits. unformattedNumber is computed once at construction and feeds both lazily
 * built formatted strings and the tel: URI. appendExtension adds " x<extension>" to the display
 * forms, while the dial URI puts ",," pauses before the extension. Only inputNumber and extension
 * are parcelled, so the derived values are rebuilt after unparcelling.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Formats phone numbers and generates an intent for dialing the generated number.
 *
 * @param inputNumber The 7 or 10 digit phone number.
 * @param extension The optional extension number.
 *
 * If a valid 7 or 10 digit phone number is provided
 * For phone numbers that are 7 digits:
 * Formatted:
 *      Parenthesis: `555-1234`
 *      Escaped Dialer: `5551234,,2345`
 * For phone numbers that are 10 digits:
 * Formatted:
 *      Parenthesis: `(555) 111-2222`
 *      Dashes: `555-111-2222`
 *      Escaped Dialer: `5551112222,,2345`
 * If an extension is provided, then an `x` will be added to the formatted number,
 * except for the escaped dialer if an extension is provided a `,,` will be added.
 * Example without extension:
 *     DhPhoneFormatter(inputNumber = "(555) 1234", extension = null)
 * Example with extension
 *     DhPhoneFormatter(inputNumber = "(555) 1234", extension = "333")
 *
 * @constructor Creates a `DhPhoneFormatter`
 */
@Parcelize
data class DhPhoneFormatter(
        val inputNumber: String,
        val extension: String? = null
) : Parcelable {
    /**
     * Every non-digit is removed, so "(555) 111-2222" becomes "5551112222", and an input with no
     * digits gives "", which falls through to the else branches below.
     */
    @IgnoredOnParcel
    val unformattedNumber: String = inputNumber.replace("\\D".toRegex(), "")
    /**
     * Format the phone number as follows:
     * 7 Digits: 555-1234
     * 10 Digits: (555) 111-2222
     * If the number of digits is not the length of either, return unchanged
     */
    @IgnoredOnParcel
    val formattedParenthesis: String by lazy(LazyThreadSafetyMode.NONE) {
        // The digit count picks the pattern, and the extension is appended afterwards in every
        // branch, including the unchanged fallback.
        appendExtension(when (unformattedNumber.length) {
            // For 7 digits, "5551234" splits into "555" and "1234", giving "555-1234".
            7 -> "(\\d{3})(\\d+)".toRegex().replaceFirst(unformattedNumber, "$1-$2")
            // For 10 digits, "5551112222" gives "(555) 111-2222", with the final \d+ taking the
            // last four digits.
            10 -> "(\\d{3})(\\d{3})(\\d+)".toRegex().replaceFirst(unformattedNumber, "($1) $2-$3")
            else -> inputNumber // if number of digits is not 7 or 10, don't transform string
        })
    }
    /**
     * Format the phone number as follows:
     * 7 Digits: 555-1234
     * 10 Digits: 555-111-2222
     * If the number of digits is not the length of either, return unchanged
     */
    @IgnoredOnParcel
    val formattedDashes: String by lazy(LazyThreadSafetyMode.NONE) {
        // This follows the same steps as formattedParenthesis and differs only in the 10-digit
        // pattern.
        appendExtension(when (unformattedNumber.length) {
            7 -> "(\\d{3})(\\d+)".toRegex().replaceFirst(unformattedNumber, "$1-$2")
            // "5551112222" becomes "555-111-2222".
            10 -> "(\\d{3})(\\d{3})(\\d+)".toRegex().replaceFirst(unformattedNumber, "$1-$2-$3")
            else -> inputNumber // if number of digits is not 7 or 10, don't transform string
        })
    }

    /**
     * Append the extension to the formatted number if the extension is not null nor empty
     */
    private fun appendExtension(mainNumber: String): String {
        // With extension "333", "555-1234" becomes "555-1234 x333", while a null or empty
        // extension leaves the number as it is.
        return if (!extension.isNullOrEmpty()) "$mainNumber x$extension" else mainNumber
    }

    /**
     * Get an intent to escape out dial pauses.
     * The number will also be wrapped in a chooser intent so if several dialers are installed,
     * we will be given the choice between each dialer
     */
    val dialIntent: Intent
        get() {
            // The URI gets the digits at any length, not only 7 or 10, and ",," inserts dialer
            // pauses before the extension, for example "tel:5551234,,333".
            val uri = Uri.parse("tel:"
                    + unformattedNumber
                    + if (!extension.isNullOrEmpty()) ",,$extension" else "")

            // Because this is a getter, every read builds a new chooser titled "Dial:" around an
            // ACTION_DIAL intent.
            return Intent.createChooser(Intent(Intent.ACTION_DIAL, uri), "Dial:")
        }

    /**
     * Launch the `dialIntent`.
     * If no dialer app is found, show an error
     */
    fun launchDialer(context: Context, view: View? = null) {
        // A null view is passed through unchanged.
        dialIntent.launchActivityOrError(context, view)
    }
}
