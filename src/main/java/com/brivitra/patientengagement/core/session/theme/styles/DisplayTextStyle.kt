/*
 * Defaults for the Display ramp: size 26, semibold and black. At read time its text color usually
 * comes from the session theme's header color.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.componentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity

class DisplayTextStyle : TextStyle() {
    override val styleName = "FontDisplay"

    init {
        ramp = FontRamp.Display
        fontSize = 26f
        fontWeight = FontWeight.SemiBold
        color = "#000000".parseColor() ?: Color.BLACK
    }

    /**
     * Keeps the style's own color when a site-wide override is enabled or the caller forces it.
     * Otherwise it uses the theme's HEADER_TEXT_COLOR, and falls back to the style color when
     * there is no theme or the lookup returns null.
     */
    override fun getTextColor(forceUseStyleColor: Boolean): Int {
        if (SiteWideThemeOverrideActivity.isOverrideEnabled() || forceUseStyleColor) {
            return super.getTextColor(forceUseStyleColor)
        }
        return ContextProvider.getTheme()?.getBrandedColor(componentAPI()?.getAppContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR) ?: super.getTextColor(forceUseStyleColor)
    }
}
