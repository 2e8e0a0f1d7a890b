/*
 * Parses color strings to ints, giving null for blank or unparseable input, and formats ints back
 * as lowercase #rrggbb strings with alpha dropped.
 */
package com.brivitra.patientengagement.core.utilities.color

import android.graphics.Color

class ColorUtils {
    companion object{
        fun parseColor(color: String): Int? {
            if (color.isBlank()) return null

            return try {
                Color.parseColor(color)
            } catch (e: Exception) {
                null
            }
        }

        fun formatColor(color: Int): String = color.toHexString()

        fun Int.toHexString(): String {
            // Each shift and 0xFF mask isolates one channel byte, so 0xFF336699 formats as
            // #336699.
            val red = (this shr 16) and 0xFF
            val green = (this shr 8) and 0xFF
            val blue = this and 0xFF

            return String.format(
                "#%02x%02x%02x",
                red.coerceIn(0, 255),
                green.coerceIn(0, 255),
                blue.coerceIn(0, 255)
            )
        }

    }
}
