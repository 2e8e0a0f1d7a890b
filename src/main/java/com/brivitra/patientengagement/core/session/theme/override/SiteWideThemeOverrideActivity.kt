/*
 * Shows a screen for viewing and editing site-wide style overrides. The companion object loads the
 * override settings as JSON from the application component, or builds them from a fixed list of
 * default styles, and it reports whether overrides are enabled. onCreate loads the settings once
 * into themeSettings and hands them to a compose view, together with the default styles and two
 * callbacks. Each edit changes an attribute of that shared ThemeSettings in place. It then
 * serializes the whole object and passes the JSON to the application component API.
 */
package com.brivitra.patientengagement.core.session.theme.override

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyleAttribute
import com.brivitra.patientengagement.core.session.theme.styles.BodyTextStyle
import com.brivitra.patientengagement.core.session.theme.styles.DisplayTextStyle
import com.brivitra.patientengagement.core.session.theme.styles.H1TextStyle
import com.brivitra.patientengagement.core.session.theme.styles.H2TextStyle
import com.brivitra.patientengagement.core.session.theme.styles.H3TextStyle
import com.brivitra.patientengagement.core.session.theme.styles.H4TextStyle
import com.brivitra.patientengagement.core.session.theme.styles.IBaseStyle
import com.brivitra.patientengagement.core.session.theme.styles.InteractiveCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.LinkTextStyle
import com.brivitra.patientengagement.core.session.theme.styles.RegularCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.SubtleTextStyle
import com.brivitra.patientengagement.core.utilities.GsonUtil

class SiteWideThemeOverrideActivity : CoreActivity() {
    /**
     * Set in onCreate before the view receives the callbacks that read and change it.
     */
    private lateinit var themeSettings: ThemeSettings

    companion object {
        /**
         * One instance of each style, in this order; buildThemeSettings turns them into the
         * fallback settings, and the same list is handed to the view.
         */
        private val DEFAULT_STYLES = listOf<IBaseStyle>(
            RegularCardStyle(),
            InteractiveCardStyle(),
            DisplayTextStyle(),
            H1TextStyle(),
            H2TextStyle(),
            H3TextStyle(),
            H4TextStyle(),
            BodyTextStyle(),
            SubtleTextStyle(),
            LinkTextStyle(null)
        )

        fun buildThemeSettings(themeStyles: List<IBaseStyle>): ThemeSettings {
            // Each style becomes a ThemeStyle named by its styleName, with one attribute for each
            // property name that holds getStyleValue of that name. The result carries only styles,
            // so its assets and colors stay null and its name stays empty.
            val styles = themeStyles.map {
                ThemeStyle().apply {
                    setName(it.styleName)
                    setAttributes(
                        it.propertyNames.map { name ->
                            ThemeStyleAttribute().apply {
                                setKey(name)
                                setValue(it.getStyleValue(name))
                            }
                        }
                    )
                }
            }
            return ThemeSettings().apply { setStyles(styles) }
        }

        fun getDefaultStyles(): List<IBaseStyle> = DEFAULT_STYLES

        /**
         * Falls back to the defaults when the component API is missing, when it returns null or a
         * blank string, or when anything throws. Any Exception is caught here, not only JSON parse
         * errors.
         */
        fun loadThemeSettings(): ThemeSettings = try {
            val settingsJson = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.getSiteWideThemeOverrides()
            if (settingsJson.isNullOrBlank()) {
                buildThemeSettings(getDefaultStyles())
            } else {
                GsonUtil.createGson().fromJson(settingsJson, ThemeSettings::class.java)
            }
        } catch (e: Exception) {
            buildThemeSettings(getDefaultStyles())
        }

        /**
         * Reports false when the application component API is not available.
         */
        fun isOverrideEnabled(): Boolean = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )?.isSiteWideThemeOverridesEnabled() ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded once for each activity instance; edits change this same object, and a restart
        // loads it again.
        themeSettings = loadThemeSettings()
        setContent {
            siteWideOverrideView(
                getDefaultStyles(),
                themeSettings,
                ::setStyleAttribute,
                ::applyDefaultOverrides
            )
        }
    }

    // Applies a fixed set of sample style values, then restarts the activity to show them.
    private fun applyDefaultOverrides() {
        // Each call below serializes and sends the full settings, so this method makes 32 writes.
        // A pair whose style or attribute is not already in themeSettings changes nothing.
        setStyleAttribute("CardView", "BorderColor", "#872AD1")
        setStyleAttribute("CardView", "BorderRadius", "50.0")
        setStyleAttribute("CardView", "DropShadowColor", "#b0f272")
        setStyleAttribute("CardView", "FillColor", "#72f2ee")

        setStyleAttribute("InteractiveCardView", "BorderColor", "#ee9c1f")
        setStyleAttribute("InteractiveCardView", "BorderRadius", "65.0")
        setStyleAttribute("InteractiveCardView", "DropShadowColor", "#079331")
        setStyleAttribute("InteractiveCardView", "FillColor", "#c8d3d6")

        setStyleAttribute("FontDisplay", "FontColor", "#df18d9")
        setStyleAttribute("FontDisplay", "FontSize", "9.0")
        setStyleAttribute("FontDisplay", "FontWeight", "semibold")
        setStyleAttribute("FontH1", "FontColor", "#21c1b5")
        setStyleAttribute("FontH1", "FontSize", "13.5")
        setStyleAttribute("FontH1", "FontWeight", "regular")
        setStyleAttribute("FontH2", "FontColor", "#c99df2")
        setStyleAttribute("FontH2", "FontSize", "30.0")
        setStyleAttribute("FontH2", "FontWeight", "regular")
        setStyleAttribute("FontH3", "FontColor", "#bb9404")
        setStyleAttribute("FontH3", "FontSize", "12.0")
        setStyleAttribute("FontH3", "FontWeight", "regular")
        setStyleAttribute("FontH4", "FontColor", "#dcdf18")
        setStyleAttribute("FontH4", "FontSize", "18.0")
        setStyleAttribute("FontH4", "FontWeight", "semibold")
        setStyleAttribute("FontBody", "FontColor", "#f70606")
        setStyleAttribute("FontBody", "FontSize", "8.0")
        setStyleAttribute("FontBody", "FontWeight", "regular")
        setStyleAttribute("FontSubtle", "FontColor", "#fad7a0")
        setStyleAttribute("FontSubtle", "FontSize", "6")
        setStyleAttribute("FontSubtle", "FontWeight", "regular")

        setStyleAttribute("FontLink", "FontColor", "#a2364a")
        setStyleAttribute("FontLink", "FontSize", "38.0")
        setStyleAttribute("FontLink", "FontWeight", "regular")

        // finish followed by startActivity replaces this screen with a fresh instance, whose
        // onCreate runs loadThemeSettings again.
        finish()
        startActivity(Intent(this, SiteWideThemeOverrideActivity::class.java))
    }

    private fun setStyleAttribute(styleName: String, valueKey: String, newValue: String) {
        // Matching here is exact and case-sensitive, unlike ThemeSettings.getStyle, and only the
        // first match is changed. When the style or key is absent nothing is modified, but the
        // settings are still serialized below.
        themeSettings.getStyles().find { it.getName() == styleName }
            ?.getAttributes()?.find { it.getKey() == valueKey }?.setValue(newValue)
        // The whole ThemeSettings is serialized, not just the changed attribute; the JSON is
        // dropped when the application component API is unavailable.
        val outSettings = GsonUtil.createGson().toJson(themeSettings)
        ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
            ?.setPreferredLanguage(outSettings)
    }
}
