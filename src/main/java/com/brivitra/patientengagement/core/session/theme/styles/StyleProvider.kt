/*
 * Builds the session's concrete styles: it creates each default style, then layers the
 * ThemeSettings entry that matches its styleName on top. Text styles come out one per ramp in
 * FontRamp declaration order, and each card style is built on its own. Defaults must exist before
 * applyThemeStyle runs, because the theme only overrides attributes it supplies.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings

object StyleProvider {
    fun createTextStyles(themeSettings: ThemeSettings, colorProvider: IBrandedColorProvider?): List<TextStyle> {
        val textStyles = mutableListOf<TextStyle>()
        for (ramp in FontRamp.entries) {
            // The as? cast drops any default that is not a TextStyle, since applyThemeStyle is
            // defined there; every ramp shown returns one.
            val textStyle = ramp.getDefaultStyle(colorProvider) as? TextStyle
            textStyle?.let {
                // A ramp with no matching theme entry receives null here and keeps its defaults.
                it.applyThemeStyle(themeSettings.getStyle(it.styleName))
                textStyles.add(it)
            }
        }
        return textStyles
    }

    fun createRegularCardStyle(themeSettings: ThemeSettings): ICardStyle {
        val cardStyle = RegularCardStyle()
        // Looks up the theme entry by the instance's styleName, so the subclass decides which
        // entry applies.
        cardStyle.applyThemeStyle(themeSettings.getStyle(cardStyle.styleName))
        return cardStyle
    }

    fun createInteractiveCardStyle(themeSettings: ThemeSettings): ICardStyle {
        val cardStyle = InteractiveCardStyle()
        cardStyle.applyThemeStyle(themeSettings.getStyle(cardStyle.styleName))
        return cardStyle
    }
}
