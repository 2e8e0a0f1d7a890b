/*
 * Defaults for the Link ramp, the only text style whose initial color comes from an injected
 * branded color provider.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.componentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity

class LinkTextStyle(colorProvider: IBrandedColorProvider?) : TextStyle() {
    override val styleName = "FontLink"

    init {
        ramp = FontRamp.Link
        fontSize = 17f
        fontWeight = FontWeight.Regular
        // The initial color prefers the provider's LINK_COLOR, then the fixed blue hex, then
        // black. Each step is skipped when it yields null, such as when there is no provider.
        color = colorProvider?.getColor(IPETheme.BrandedColor.LINK_COLOR) ?: "#246fb5".parseColor() ?: Color.BLACK
    }

    /**
     * At read time the session theme's LINK_COLOR replaces the stored color, unless a site-wide
     * override is enabled or the caller forces the style color. A null theme or color falls back
     * to the stored one.
     */
    override fun getTextColor(forceUseStyleColor: Boolean): Int {
        if (SiteWideThemeOverrideActivity.isOverrideEnabled() || forceUseStyleColor) {
            return super.getTextColor(forceUseStyleColor)
        }
        return ContextProvider.getTheme()?.getBrandedColor(componentAPI()?.getAppContext(), IPETheme.BrandedColor.LINK_COLOR) ?: super.getTextColor(forceUseStyleColor)
    }
}
