/*
 * Formats a distance in feet as display text, switching to miles with one decimal place at 500
 * feet.
 */
package com.ixlato.lib.gozio

import com.goziohealth.map.GZMPoiDistance
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

const val CUTOFF_FOR_CONVERSION_TO_MILES = 500
private const val FEET_TO_MILES_CONVERSION = 5280
private val DECIMAL_FORMATTER = DecimalFormat("#.0", DecimalFormatSymbols(Locale.US))

/**
 * @see [GZMPoiDistance.convertToDistanceString]
 */
fun Int.convertToDistanceString(): String {
    val feetForConversion = this
    return when {
        // 499 gives "499 ft"; 500 gives 500 / 5280 ≈ 0.095, which rounds to "0.1 mi"; 2640 gives
        // "0.5 mi".
        feetForConversion < CUTOFF_FOR_CONVERSION_TO_MILES -> {
            "$feetForConversion ft"
        }
        else -> {
            "${convertFeetToMiles(feetForConversion)} mi"
        }
    }
}

/**
 * Returns a string format of the distance value like "100 ft" or "1.2 mi"
 */
fun GZMPoiDistance.convertToDistanceString(): String? {
    val feetForConversion = distance.toInt()
    // Any negative whole-foot value yields null instead of a string.
    if (feetForConversion <= -1) {
        return null
    }
    return feetForConversion.convertToDistanceString()
}

private fun convertFeetToMiles(feetForConversion: Int): Double {
    val miles = feetForConversion.toDouble() / FEET_TO_MILES_CONVERSION
    // US symbols keep the decimal separator a dot, so parsing the formatted text back to a Double
    // cannot fail on locale.
    return DECIMAL_FORMATTER.format(miles).toDouble()
}
