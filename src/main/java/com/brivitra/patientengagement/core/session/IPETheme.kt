package com.brivitra.patientengagement.core.session

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.session.theme.styles.InteractiveCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.RegularCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider

/**
 * An interface that is used to style UI depending on the application theme that is set.
 */
interface IPETheme {
    /**
     * The BrandedColors that can be used to style parts of this application.
     */
    enum class BrandedColor {
        /**
         * UNKNOWN is the first constant, so it has ordinal 0; adding or reordering constants
         * shifts the ordinals of every later one.
         */
        UNKNOWN,
        PERSON_COLOR_1,
        PERSON_COLOR_2,
        PERSON_COLOR_3,
        PERSON_COLOR_4,
        PERSON_COLOR_5,
        PERSON_COLOR_6,
        PERSON_COLOR_7,
        PERSON_TEXT_COLOR_1,
        PERSON_TEXT_COLOR_2,
        PERSON_TEXT_COLOR_3,
        PERSON_TEXT_COLOR_4,
        PERSON_TEXT_COLOR_5,
        PERSON_TEXT_COLOR_6,
        PERSON_TEXT_COLOR_7,
        BACKGROUND_COLOR,
        BAR_BUTTON_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        HEADER_BACKGROUND_COLOR,
        LEGACY_HEADER_BACKGROUND_COLOR,
        HEADER_TEXT_COLOR,
        INCONCLUSIVE_BUTTON_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        LINK_COLOR,
        LOGIN_BUTTON_COLOR,
        LOGIN_BUTTON_TEXT_COLOR,
        NEGATIVE_BACKGROUND_COLOR,
        NEGATIVE_BUTTON_COLOR,
        NEGATIVE_BUTTON_TEXT_COLOR,
        NEGATIVE_TEXT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        POSITIVE_BACKGROUND_COLOR,
        POSITIVE_BUTTON_COLOR,
        POSITIVE_BUTTON_TEXT_COLOR,
        POSITIVE_TEXT_COLOR,
        SIGNUP_BUTTON_COLOR,
        SIGNUP_BUTTON_TEXT_COLOR,
        STATUS_BAR_TINT_COLOR,
        TAB_BAR_SELECTED_ITEM_COLOR,
        TINT_COLOR,
        UNREAD_INDICATOR_COLOR,
        UNREAD_INDICATOR_DOT_COLOR,
        WARNING_BACKGROUND_COLOR,
        POSITIVE_SEMANTIC_COLOR,
        NEGATIVE_SEMANTIC_COLOR,
    }

    /**
     * Return the given BrandedColor as a color integer for use in the UI.
     */
    fun getBrandedColor(context: Context?, color: BrandedColor): Int

    /**
     * Return the given BrandedColor as a Compose [Color], resolved with the current context.
     */
    @Composable
    fun getBrandedColor(color: BrandedColor): Color {
        // LocalContext.current can only be read inside a composable, which is why this overload is
        // @Composable while the Context overload is not.
        val context = LocalContext.current
        // The Int from the Context overload is taken as a packed ARGB color, the form the Compose
        // Color(Int) constructor expects.
        return Color(getBrandedColor(context, color))
    }

    /**
     * Return the URL for the background image to display, or null if no image is specified.
     */
    val backgroundImageUrl: String?
    val cardStyle: ICardStyle
        /**
         * @return an ICardStyle that should be used for standard UI cards
         */
        get() = RegularCardStyle()

    /**
     * Like cardStyle, this getter returns a new instance on every read unless an implementation
     * overrides it.
     */
    val interactiveCardStyle: ICardStyle
        /**
         * @return an ICardStyle that should be used for tappable cards
         */
        get() = InteractiveCardStyle()

    /**
     * Return the text style corresponding to the give FontRamp.
     */
    fun getTextStyle(fontRamp: FontRamp): ITextStyle {
        // Check for override
        if (SiteWideThemeOverrideActivity.isOverrideEnabled()) {
            // When the site-wide override is enabled, the saved theme settings are reloaded and
            // the text styles rebuilt on every call; nothing here caches them.
            val themeSettings = SiteWideThemeOverrideActivity.loadThemeSettings()
            val overrideStyles = StyleProvider.createTextStyles(themeSettings, null)
            // The first style whose ramp matches wins. If the override defines no style for this
            // ramp, the code falls through to the default style instead of failing.
            val overridenStyle = overrideStyles.find { style ->
                style.ramp == fontRamp
            }
            overridenStyle?.let { return it }
        }

        // The default style resolves its colors through getBrandedColor on this theme, so an
        // implementation's color overrides also apply to default text.
        return fontRamp.getDefaultStyle(getBrandedColorProvider())
    }

    /**
     * Return whether or not ToDo should be hidden
     */
    fun shouldTurnOffToDoTheme(context: Context?): Boolean

    /**
     * Load the image for the given key and resolve the result to the passed listener.
     *
     * @param key      The image key.
     * @param listener The listener which will give you the image or notify you on failure.
     * @see .getImageForKeyFromLocal
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        // Default behavior is to resolve to failure
        listener.onFailure()
    }

    /**
     * Return a locally-saved image from the given key, or null if there is no image
     * for that key cached.
     *
     * @param key The image key.
     * @return The requested image if already cached, or null.
     */
    fun getImageForKeyFromLocal(key: String?): Bitmap? {
        // Default behavior is to just return null
        return null
    }

    /**
     * The colors are resolved with the application context from the component API, not a caller's
     * context. If that API is not registered, the context passed is null.
     */
    private fun getBrandedColorProvider(): IBrandedColorProvider =
        IBrandedColorProvider { brandedColor ->
            val appComponentApi = ComponentAPIProvider.getProvider().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )
            getBrandedColor(appComponentApi?.appContext, brandedColor)
        }
}
