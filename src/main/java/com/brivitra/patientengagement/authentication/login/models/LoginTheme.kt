/*
 * Holds a map from branded colors to color values, so a theme can be kept and serialized apart
 * from the app's live theme. One constructor copies a given theme or the current one, another
 * starts from the current theme and overlays colors from a phonebook entry. getBrandedColor reads
 * the map and falls back to the current application theme, then to white, so the no-argument
 * constructor's empty map defers every lookup to the live theme.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginTheme : IPETheme, Serializable {

    @SerializedName("ThemeColors")
    private var colorMap = HashMap<IPETheme.BrandedColor, Int>()

    @Keep
    constructor() {

    }

    constructor(context: Context, phonebookEntry: IPEPhonebookEntry) {
        colorMap = createColorMap(context, getDefaultTheme())
        //Overwrite the default theme colors with the phonebook entry's colors.
        val secondaryColor = phonebookEntry.getSecondaryColor(context)
        // The header background keeps the secondary color's red, green and blue but takes a fixed
        // low alpha from getFadedColor.
        colorMap[IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR] = getFadedColor(secondaryColor)
        // TINT_COLOR is overwritten only when the secondary color does not resolve to exactly white;
        // otherwise the default theme's tint stays.
        if (ColorUtil.resolveColor(context, secondaryColor) != Color.WHITE) {
            colorMap[IPETheme.BrandedColor.TINT_COLOR] = secondaryColor
        }

        // set bar tint color
        colorMap[IPETheme.BrandedColor.BAR_TINT_COLOR] = phonebookEntry.getPrimaryColor(context)
        colorMap[IPETheme.BrandedColor.BAR_BUTTON_COLOR] = phonebookEntry.getIconResId(context)
        colorMap[IPETheme.BrandedColor.BAR_TEXT_COLOR] = phonebookEntry.getBackgroundColor(context)
        colorMap[IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR] = phonebookEntry.getToolbarColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR] = phonebookEntry.getAccentColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR] = phonebookEntry.getStatusBarColor(context)
    }

    constructor(context: Context, theme: IPETheme?) {

        // If both the given theme and the current application theme are null, the map stays empty
        // and every lookup falls through in getBrandedColor.
        colorMap = createColorMap(context, theme ?: getDefaultTheme())
    }

    override fun getBrandedColor(context: Context?, color: IPETheme.BrandedColor): Int {
        val mappedColor = colorMap[color]
        // A color missing from the map is asked of the current application theme at call time;
        // only when that theme is absent does the result become white.
        return mappedColor ?: getDefaultTheme()?.getBrandedColor(context, color) ?: Color.WHITE
    }

    override fun shouldTurnOffToDoTheme(context: Context?): Boolean {
        return false
    }

    /**
     * Copies every BrandedColor value once at construction, so later changes in the source theme
     * never reach this object.
     */
    private fun createColorMap(context: Context, theme: IPETheme?): HashMap<IPETheme.BrandedColor, Int> {
        val map = HashMap<IPETheme.BrandedColor, Int>()
        if (theme == null) {
            return map
        }

        IPETheme.BrandedColor.values().forEach() {
            map[it] = theme.getBrandedColor(context, it)
        }

        return map

    }

    private fun getDefaultTheme(): IPETheme? {
        // Looked up on each call rather than stored, so fallbacks follow whichever theme is
        // current at that moment.
        val applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return applicationComponentAPI?.currentTheme
    }

    /**
     * Example: 0xFF336699 becomes 0x44336699, since 68 is 0x44; whatever alpha the input had is
     * dropped.
     */
    private fun getFadedColor(color: Int): Int {
        // Alpha of 68 out of 255, about 27% opacity.
        return Color.argb(68, Color.red(color), Color.green(color), Color.blue(color))
    }

    override val backgroundImageUrl: String?
        get() = null
}
