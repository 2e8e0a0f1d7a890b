package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.brivitra.patientengagement.core.compat.getColor as getColorCompat

/**
 * Thin static entry points that forward to ColorUtilLegacy, so Java callers reach them without
 * naming the object.
 */
object ColorUtil {
    /**
     * This returns a blended color based on the overlay color over the background color.
     *
     * @param overlayColor The overlay color to blend onto a background.
     * @param backgroundColor The background color to blend the overlay onto.
     * @param ratio The ratio to use when blending the colors.
     */
    @JvmStatic
    @ColorInt
    fun blend(@ColorInt overlayColor: Int, @ColorInt backgroundColor: Int, ratio: Float): Int {
        // The ratio is passed through unchanged; any clamping or meaning of 0 versus 1 is left to
        // ColorUtilLegacy.
        return ColorUtilLegacy.blend(overlayColor, backgroundColor, ratio)
    }

    /**
     * Get a color from the context resources with the given color resource id.
     *
     * @param context The context to use to get the color from resources.
     * @param resId The color resource id to use.
     * @return The color as a raw int, or black if there is no context.
     */
    @JvmStatic
    @ColorInt
    fun getContextColor(context: Context?, @ColorRes resId: Int): Int =
        context?.getColor(resId) ?: Color.BLACK

    /**
     * Get a color from the context resources with the given color resource id.
     *
     * @param context The context to use to get the color from resources.
     * @param resId The color resource id to use.
     * @return The color as a nullable raw int, or null if it could not be read.
     */
    @JvmStatic
    @ColorInt
    fun getColorOrNull(context: Context?, @ColorRes resId: Int): Int? = try {
        // Uses the compat extension, which the member Resources.getColor would otherwise shadow.
        context?.resources?.getColorCompat(resId)
    } catch (e: Throwable) {
        // Any Throwable, including a missing resource, yields null instead of propagating, unlike
        // getContextColor which lets lookup errors escape.
        null
    }

    /**
     * Resolves the given color using the given context.
     *
     * @param context The context to use to resolve the color.
     * @param colorToResolve The color to resolve.
     * @return The resolved color.
     */
    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @ColorInt colorToResolve: Int): Int =
            ColorUtilLegacy.resolveColor(context, colorToResolve)

    /**
     * Determines whether text over the given colour should be dark, i.e. the colour is light.
     *
     * @param context The context to use when checking the colour.
     * @param colorThemeColor The colour to check.
     * @return True if dark text is needed over the colour (a light colour), false otherwise.
     */
    @JvmStatic
    fun isDark(context: Context, @ColorInt colorThemeColor: Int): Boolean =
            ColorUtilLegacy.isDark(context, colorThemeColor)

    /**
     * Scales the given [color] by the given [multiplier] and returns the re-adjusted color.
     *
     * @param color The color to scale.
     * @param multiplier The amount to scale the color by.
     * @return The resulting scaled color.
     */
    @JvmStatic
    @ColorInt
    fun scaleColor(@ColorInt color: Int, multiplier: Float): Int =
            ColorUtilLegacy.scaleColor(color, multiplier)

    /**
     * Returns a color int from the given RGBA color string.
     *
     * @param rgbaString The RGBA color string to parse.
     * @return A color int or null.
     */
    @JvmStatic
    @ColorInt
    fun parseColorString(rgbaString: String?): Int? = ColorUtilLegacy.parseColorString(rgbaString)

    /**
     * Shades the [color] by the given [shadeFactor].
     *
     * @param color The color to be shaded.
     * @param shadeFactor The shading fraction.
     * @return The shaded color.
     */
    @JvmStatic
    @ColorInt
    fun shadeColor(@ColorInt color: Int, shadeFactor: Float): Int =
            ColorUtilLegacy.shadeColor(color, shadeFactor)
}
