/*
 * Defaults for the H3 ramp: size 19, regular weight and black. Its color is resolved from the
 * theme's header color when read.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.componentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity

class H3TextStyle : TextStyle() {
    override val styleName = "FontH3"

    init {
        ramp = FontRamp.H3
        fontSize = 19f
        fontWeight = FontWeight.Regular
        color = "#000000".parseColor() ?: Color.BLACK
    }

    /**
     * Returns the stored color when the override is enabled or the caller insists. Otherwise it
     * asks the session theme for HEADER_TEXT_COLOR, and a null theme or result falls back to the
     * stored color.
     */
    override fun getTextColor(forceUseStyleColor: Boolean): Int {
        if (SiteWideThemeOverrideActivity.isOverrideEnabled() || forceUseStyleColor) {
            return super.getTextColor(forceUseStyleColor)
        }
        return ContextProvider.getTheme()?.getBrandedColor(componentAPI()?.getAppContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR) ?: super.getTextColor(forceUseStyleColor)
    }
}
