/*
 * Mutable base for all text styles. Subclass init blocks run after these field initializers, so
 * their ramp, size, weight and color replace the values here. applyThemeStyle then overlays theme
 * attributes, and getStyleValue reads them back under the same keys. Subclasses may override
 * getTextColor to choose a branded color at read time, with color kept as the fallback.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

open class TextStyle : ITextStyle, Serializable {
    override var ramp: FontRamp = FontRamp.Body
    override var fontSize: Float = 17f
    override var fontWeight: FontWeight = FontWeight.Regular
    var color: Int = Color.BLACK

    open override val styleName: String = "FontDisplay"

    override val propertyNames: List<String> = listOf("FontSize", "FontWeight", "FontColor")

    /**
     * The flag is unused here; it matters only in overrides that can swap in a theme color.
     */
    open override fun getTextColor(forceUseStyleColor: Boolean): Int {
        return color
    }

    /**
     * FontWeight is reported as its value string, the same form applyThemeStyle matches on, so
     * writing a weight out and reading it back keeps it.
     */
    open override fun getStyleValue(key: String): String {
        return when (key) {
            "FontSize" -> fontSize.toString()
            "FontWeight" -> fontWeight.value
            "FontColor" -> color.formatColor()
            else -> ""
        }
    }

    fun applyThemeStyle(style: ThemeStyle?) {
        if (style == null) return

        // A non-numeric FontSize is ignored, and the previous size is kept.
        style.getAttributeValue("FontSize")?.toFloatOrNull()?.let { fontSize = it }
        // An unrecognized weight falls back to Regular; a missing one keeps the current weight
        style.getAttributeValue("FontWeight")?.let { weightString -> fontWeight = FontWeight.entries.firstOrNull { it.value == weightString } ?: FontWeight.Regular }

        // A color that ColorUtils cannot parse is skipped, and the current color is kept.
        style.getAttributeValue("FontColor")?.parseColor()?.let { color = it }
    }
}
