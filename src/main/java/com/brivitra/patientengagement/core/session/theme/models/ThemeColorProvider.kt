/*
 * Resolves a branded color to an Android color int from the theme's color list. The component API
 * supplies candidate keys for the requested color, and these are tried in order against
 * ThemeColors.
 */
package com.brivitra.patientengagement.core.session.theme.models

import android.graphics.Color
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import java.io.Serializable

class ThemeColorProvider(themeSettings: ThemeSettings): IBrandedColorProvider, Serializable {
    private val themeColors: ThemeColors? = themeSettings.getColors()

    override fun getColor(color: IPETheme.BrandedColor): Int? {
        // Returns null when the theme has no colors, when the component API is unavailable, or
        // when it gives no keys for this color.
        val themeColors = themeColors ?: return null

        val api = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        ) ?: return null

        val keys = api.getThemeColors(color) ?: return null

        for (potentialKey in keys) {
            val value = themeColors.getValueForKey(potentialKey)
            if (value != null) {
                // The first key with a value wins, so keys [A, B] with only B = "#FF0000" give
                // 0xFFFF0000. Color.parseColor throws IllegalArgumentException on an unrecognised
                // string, and nothing here catches it.
                return Color.parseColor(value)
            }
        }

        return null
    }
}
