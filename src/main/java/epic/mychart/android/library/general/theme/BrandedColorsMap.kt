/*
 * Maps each BrandedColor constant to an optional app color resource, an ordered list of CSS color
 * keys and a lambda that computes a fallback color from a Context and a BrandedTheme. Callers find
 * an entry through getMapping, then read brandedAppColorRes and webCSSColorKeys or call
 * getDefaultColor, which only runs the entry's lambda. Several lambdas call back into the
 * BrandedTheme they receive to resolve other branded colors, so one color's fallback can depend on
 * how another color resolves. Every property is fixed per constant and the enum keeps no mutable
 * state.
 */
package epic.mychart.android.library.general.theme

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.color.ColorConverter
import epic.mychart.android.library.R

/**
 * An enum that creates a mapping from [IPETheme.BrandedColor] values to the following:
 *
 * 1. The corresponding app resource ID, if any (see [brandedAppColorRes])
 * 2. The corresponding CSS keys to fall back to if the app resource is not defined (see [webCSSColorKeys])
 * 3. A fallback color in case the app resource ID and/or the CSS keys aren't available.
 *
 * The [getDefaultColor] function provides the fallback through a lambda, which can perform complex logic if needed.
 */
enum class BrandedColorsMap(
    private val brandedColor: BrandedColor,
    val brandedAppColorRes: Int? = null,
    cssKey: String? = null,
    cssKeys: List<String>? = null,
    private val defaultColorProvider: (Context, BrandedTheme) -> Int
) {
    /**
     * UNKNOWN has neither an app resource nor a CSS key, so its resource is null and
     * webCSSColorKeys is empty. Only the lambda yields a color, read from the wp_Black resource
     * with the context's theme so that themed color values apply.
     */
    UNKNOWN(
        brandedColor = BrandedColor.UNKNOWN,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_Black, context.theme) }
    ),
    /**
     * The seven person colors name only a CSS key and no app resource, so brandedAppColorRes stays
     * null. Each fallback reads its own numbered wp_default_person_color resource through the
     * context.
     */
    PERSON_COLOR_1(
        brandedColor = BrandedColor.PERSON_COLOR_1,
        cssKey = "WPColor-ProxyIndicator1",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_1, context.theme) }
    ),
    PERSON_COLOR_2(
        brandedColor = BrandedColor.PERSON_COLOR_2,
        cssKey = "WPColor-ProxyIndicator2",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_2, context.theme) }
    ),
    PERSON_COLOR_3(
        brandedColor = BrandedColor.PERSON_COLOR_3,
        cssKey = "WPColor-ProxyIndicator3",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_3, context.theme) }
    ),
    PERSON_COLOR_4(
        brandedColor = BrandedColor.PERSON_COLOR_4,
        cssKey = "WPColor-ProxyIndicator4",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_4, context.theme) }
    ),
    PERSON_COLOR_5(
        brandedColor = BrandedColor.PERSON_COLOR_5,
        cssKey = "WPColor-ProxyIndicator5",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_5, context.theme) }
    ),
    PERSON_COLOR_6(
        brandedColor = BrandedColor.PERSON_COLOR_6,
        cssKey = "WPColor-ProxyIndicator6",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_6, context.theme) }
    ),
    PERSON_COLOR_7(
        brandedColor = BrandedColor.PERSON_COLOR_7,
        cssKey = "WPColor-ProxyIndicator7",
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_default_person_color_7, context.theme) }
    ),
    /**
     * Person text colors read no resource for their fallback. Instead they ask the passed
     * BrandedTheme, through getDarkBrandedColor, for the dark variant of the matching person
     * color, so PERSON_TEXT_COLOR_1 follows whatever that call gives for PERSON_COLOR_1. Entries 2
     * to 7 below repeat this with matching numbers.
     */
    PERSON_TEXT_COLOR_1(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_1,
        cssKey = "WPColor-ProxyTextIndicator1",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_1, context)
        }
    ),
    PERSON_TEXT_COLOR_2(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_2,
        cssKey = "WPColor-ProxyTextIndicator2",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_2, context)
        }
    ),
    PERSON_TEXT_COLOR_3(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_3,
        cssKey = "WPColor-ProxyTextIndicator3",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_3, context)
        }
    ),
    PERSON_TEXT_COLOR_4(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_4,
        cssKey = "WPColor-ProxyTextIndicator4",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_4, context)
        }
    ),
    PERSON_TEXT_COLOR_5(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_5,
        cssKey = "WPColor-ProxyTextIndicator5",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_5, context)
        }
    ),
    PERSON_TEXT_COLOR_6(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_6,
        cssKey = "WPColor-ProxyTextIndicator6",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_6, context)
        }
    ),
    PERSON_TEXT_COLOR_7(
        brandedColor = BrandedColor.PERSON_TEXT_COLOR_7,
        cssKey = "WPColor-ProxyTextIndicator7",
        defaultColorProvider = { context, config ->
            config.getDarkBrandedColor(BrandedColor.PERSON_COLOR_7, context)
        }
    ),
    /**
     * Entries with a fixed hex fallback use Color.parseColor, which turns a "#rrggbb" string into
     * an opaque ARGB int. Neither the Context nor the theme is read, so both lambda parameters are
     * ignored.
     */
    BACKGROUND_COLOR(
        brandedColor = BrandedColor.BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_BackgroundColor,
        cssKey = "WPColor-ThemedFadedContainerBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#edf3f9") }
    ),
    /**
     * Neither cssKey nor cssKeys is given, so webCSSColorKeys is an empty list for this entry.
     * Only the app resource or the white fallback can supply this color.
     */
    BAR_BUTTON_COLOR(
        brandedColor = BrandedColor.BAR_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_BarButtonColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    BAR_TEXT_COLOR(
        brandedColor = BrandedColor.BAR_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_BarTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    BAR_TINT_COLOR(
        brandedColor = BrandedColor.BAR_TINT_COLOR,
        brandedAppColorRes = R.color.Branding_BarTintColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    /**
     * The fallback here is not a fixed value. The lambda asks the theme to resolve
     * LEGACY_HEADER_BACKGROUND_COLOR, so this color's default is whatever that call returns for
     * the legacy entry.
     */
    HEADER_BACKGROUND_COLOR(
        brandedColor = BrandedColor.HEADER_BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderBackgroundColor,
        cssKey = "WPColor-BrandMobileBackground",
        defaultColorProvider = { context, config ->
            config.resolveBrandedColor(context, BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR)
        }
    ),
    /**
     * Shares Branding_HeaderBackgroundColor with HEADER_BACKGROUND_COLOR. The two entries differ
     * only in their CSS key and their fallback.
     */
    LEGACY_HEADER_BACKGROUND_COLOR(
        brandedColor = BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderBackgroundColor,
        cssKey = "WPColor-BrandBackground",
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    /**
     * The fallback comes from the theme's H1 text style, taking its text color with the argument
     * true. No Context is needed, so the first lambda parameter is ignored.
     */
    HEADER_TEXT_COLOR(
        brandedColor = BrandedColor.HEADER_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderTextColor,
        defaultColorProvider = { _, config ->
            config.getTextStyle(FontRamp.H1).getTextColor(true)
        }
    ),
    INCONCLUSIVE_BUTTON_COLOR(
        brandedColor = BrandedColor.INCONCLUSIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_InconclusiveButtonColor,
        cssKey = "WPColor-ActionButtonInconclusiveBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#a67cde") }
    ),
    INFORMATIONAL_BACKGROUND_COLOR(
        brandedColor = BrandedColor.INFORMATIONAL_BACKGROUND_COLOR,
        cssKey = "WPColor-InformationalWarningBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#e0f1ff") }
    ),
    /**
     * Passes cssKeys rather than cssKey, so webCSSColorKeys holds both keys in the listed order.
     * Had cssKey been set as well, it alone would be kept, because the elvis chain that builds
     * webCSSColorKeys checks cssKey first.
     */
    LINK_COLOR(
        brandedColor = BrandedColor.LINK_COLOR,
        brandedAppColorRes = R.color.Branding_LinkColor,
        cssKeys = listOf("WPColor-Link", "WPColor-BrandTertiary"),
        defaultColorProvider = { _, _ -> Color.parseColor("#00a1db") }
    ),
    LOGIN_BUTTON_COLOR(
        brandedColor = BrandedColor.LOGIN_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_LoginButtonColor,
        cssKey = "WPColor-ActionButtonPositiveBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#09aa71") }
    ),
    LOGIN_BUTTON_TEXT_COLOR(
        brandedColor = BrandedColor.LOGIN_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_LoginButtonTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    NEGATIVE_BACKGROUND_COLOR(
        brandedColor = BrandedColor.NEGATIVE_BACKGROUND_COLOR,
        cssKey = "WPColor-NegativeFaint",
        defaultColorProvider = { _, _ -> Color.parseColor("#ffe8e8") }
    ),
    /**
     * The NEGATIVE, NEUTRAL and POSITIVE button colors all share the Branding_ButtonColor
     * resource, the same hex fallback and WPColor-Buttons as their first CSS key. They differ only
     * in the second key, which names each one's own action-button color.
     */
    NEGATIVE_BUTTON_COLOR(
        brandedColor = BrandedColor.NEGATIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonNegativeBack"),
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    /**
     * The three button text colors share Branding_ButtonTextColor and have no CSS key. Their only
     * sources are that resource and the white fallback.
     */
    NEGATIVE_BUTTON_TEXT_COLOR(
        brandedColor = BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    NEGATIVE_TEXT_COLOR(
        brandedColor = BrandedColor.NEGATIVE_TEXT_COLOR,
        cssKey = "WPColor-NegativeBright",
        defaultColorProvider = { _, _ -> Color.parseColor("#d80000") }
    ),
    NEUTRAL_BUTTON_COLOR(
        brandedColor = BrandedColor.NEUTRAL_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonDefaultBack"),
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    NEUTRAL_BUTTON_TEXT_COLOR(
        brandedColor = BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    POSITIVE_BACKGROUND_COLOR(
        brandedColor = BrandedColor.POSITIVE_BACKGROUND_COLOR,
        cssKey = "WPColor-PositiveFaint",
        defaultColorProvider = { _, _ -> Color.parseColor("#ccffd8") }
    ),
    POSITIVE_BUTTON_COLOR(
        brandedColor = BrandedColor.POSITIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonPositiveBack"),
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    POSITIVE_BUTTON_TEXT_COLOR(
        brandedColor = BrandedColor.POSITIVE_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_White, context.theme) }
    ),
    POSITIVE_TEXT_COLOR(
        brandedColor = BrandedColor.POSITIVE_TEXT_COLOR,
        cssKey = "WPColor-PositiveDim",
        defaultColorProvider = { _, _ -> Color.parseColor("#0f784a") }
    ),
    SIGNUP_BUTTON_COLOR(
        brandedColor = BrandedColor.SIGNUP_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_SignUpButtonColor,
        defaultColorProvider = { _, _ -> Color.parseColor("#eeeeee") }
    ),
    SIGNUP_BUTTON_TEXT_COLOR(
        brandedColor = BrandedColor.SIGNUP_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_SignUpButtonTextColor,
        defaultColorProvider = { context, _ -> context.resources.getColor(R.color.wp_Black, context.theme) }
    ),
    /**
     * The fallback is computed in steps. The theme resolves BAR_TINT_COLOR to an int,
     * ColorConverter.convertColor turns it into the form BrandedTheme.deriveDimmedColor takes, and
     * deriveDimmedColor returns the dimmed color. When this fallback is used, the status bar
     * therefore tracks the bar tint.
     */
    STATUS_BAR_TINT_COLOR(
        brandedColor = BrandedColor.STATUS_BAR_TINT_COLOR,
        brandedAppColorRes = R.color.Branding_StatusBarTintColor,
        defaultColorProvider = { context, config ->
            BrandedTheme.deriveDimmedColor(
                ColorConverter.convertColor(config.resolveBrandedColor(context, BrandedColor.BAR_TINT_COLOR))
            )
        }
    ),
    /**
     * TAB_BAR_SELECTED_ITEM_COLOR, TINT_COLOR, UNREAD_INDICATOR_COLOR and BAR_TINT_COLOR all read
     * the WPColor-BrandPrimary key and share one hex fallback. Each still has its own app
     * resource.
     */
    TAB_BAR_SELECTED_ITEM_COLOR(
        brandedColor = BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR,
        brandedAppColorRes = R.color.Branding_TabBarSelectedItemColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    TINT_COLOR(
        brandedColor = BrandedColor.TINT_COLOR,
        brandedAppColorRes = R.color.Branding_TintColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    UNREAD_INDICATOR_COLOR(
        brandedColor = BrandedColor.UNREAD_INDICATOR_COLOR,
        brandedAppColorRes = R.color.Branding_UnreadIndicatorColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ -> Color.parseColor("#246fb5") }
    ),
    /**
     * Unlike UNREAD_INDICATOR_COLOR, this entry has no app resource and uses a separate CSS key.
     * The dot and the indicator can therefore take different values.
     */
    UNREAD_INDICATOR_DOT_COLOR(
        brandedColor = BrandedColor.UNREAD_INDICATOR_DOT_COLOR,
        cssKey = "WPColor-UnviewedIndicatorBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#41a0ff") }
    ),
    WARNING_BACKGROUND_COLOR(
        brandedColor = BrandedColor.WARNING_BACKGROUND_COLOR,
        cssKey = "WPColor-VerySoftWarningBack",
        defaultColorProvider = { _, _ -> Color.parseColor("#ffffd0") }
    ),
    /**
     * Semantic colors defer to the button color of the same sign. When this fallback runs, the
     * result equals what the theme resolves for POSITIVE_BUTTON_COLOR.
     */
    POSITIVE_SEMANTIC_COLOR(
        brandedColor = BrandedColor.POSITIVE_SEMANTIC_COLOR,
        cssKey = "WPColor-PositiveBright",
        defaultColorProvider = { context, config ->
            config.resolveBrandedColor(context, BrandedColor.POSITIVE_BUTTON_COLOR)
        }
    ),
    /**
     * Follows the same pattern as POSITIVE_SEMANTIC_COLOR but resolves NEGATIVE_BUTTON_COLOR. The
     * semicolon after this entry ends the constant list so that members can follow.
     */
    NEGATIVE_SEMANTIC_COLOR(
        brandedColor = BrandedColor.NEGATIVE_SEMANTIC_COLOR,
        cssKey = "WPColor-NegativeDim",
        defaultColorProvider = { context, config ->
            config.resolveBrandedColor(context, BrandedColor.NEGATIVE_BUTTON_COLOR)
        }
    );

    /**
     * The list of CSS color keys used to look up this color's value. A single key yields a one-item list.
     */
    val webCSSColorKeys: List<String> = cssKey?.let { listOf(it) } ?: cssKeys ?: emptyList()

    /**
     * Returns the default color for this branded color enum value.
     */
    fun getDefaultColor(context: Context, config: BrandedTheme): Int =
        defaultColorProvider.invoke(context, config)

    companion object {
        /**
         * Gets the [BrandedColorsMap] entry for a given [BrandedColor] value.
         *
         * @param brandedColor color constant used in the app
         * @return the matching map entry, or null if none is defined
         */
        @JvmStatic
        fun getMapping(brandedColor: BrandedColor): BrandedColorsMap? =
            entries.find { it.brandedColor == brandedColor }
    }
}
