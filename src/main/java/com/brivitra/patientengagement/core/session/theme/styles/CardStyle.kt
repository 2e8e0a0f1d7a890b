/*
 * Holds a card's visual attributes with built-in defaults, exposes them through the ICardStyle
 * getters, and lets a ThemeStyle override each one by attribute name. The same four keys drive
 * input through applyThemeStyle and output through getStyleValue. Colors travel as strings:
 * parseCardColor reads them in and formatCardColor writes them back.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

open class CardStyle : ICardStyle, Serializable {
    private var _borderRadius: Float = 8f
    private var _fillColor: Int = "#ffffff".parseCardColor() ?: Color.WHITE
    /**
     * Starts null, meaning no border; getStyleValue reports the null as an empty string.
     */
    private var _borderColor: Int? = null
    private var _dropShadowColor: Int? = "#000000".parseCardColor() ?: Color.BLACK

    open override val styleName = "CardView"

    override val borderRadius: Float get() = _borderRadius
    override val fillColor: Int get() = _fillColor
    override val borderColor: Int? get() = _borderColor
    override val dropShadowColor: Int? get() = _dropShadowColor
    /**
     * Width depends only on whether a shadow color is set: null gives 0, and any color gives 2.
     */
    override val dropShadowWidth: Float get() = if (_dropShadowColor == null) 0f else 2f

    /**
     * These keys match the ones that getStyleValue and applyThemeStyle handle.
     */
    override val propertyNames: List<String> = listOf("BorderRadius", "FillColor", "BorderColor", "DropShadowColor")

    /**
     * An unknown key and an unset optional color both return an empty string, so a caller cannot
     * tell them apart by value.
     */
    open override fun getStyleValue(key: String): String {
        return when (key) {
            "BorderRadius" -> _borderRadius.toString()
            "FillColor" -> _fillColor.formatCardColor()
            "BorderColor" -> _borderColor?.formatCardColor() ?: ""
            "DropShadowColor" -> _dropShadowColor?.formatCardColor() ?: ""
            else -> ""
        }
    }

    fun applyThemeStyle(style: ThemeStyle?) {
        // A null style leaves every current value in place.
        if (style == null) return
        // Each attribute is applied only when it is present and parses; a missing or malformed
        // value, such as BorderRadius "abc", keeps the previous value instead of resetting it.
        style.getAttributeValue("BorderRadius")?.toFloatOrNull()?.let { _borderRadius = it }
        style.getAttributeValue("FillColor")?.parseCardColor()?.let { _fillColor = it }
        style.getAttributeValue("BorderColor")?.parseCardColor()?.let { _borderColor = it }
        style.getAttributeValue("DropShadowColor")?.parseCardColor()?.let { _dropShadowColor = it }
    }
}
