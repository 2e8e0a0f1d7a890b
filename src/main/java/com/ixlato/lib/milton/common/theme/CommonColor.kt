/*
 * Holds a pair of light and dark hex color strings that Moshi can fill in from JSON and that can
 * be parcelled, and turns them into a real color only when asked, based on the context's dark
 * mode. getColor is the single place where colors are chosen and parsed. Both getColorCompose
 * overloads wrap its int result, and the parameterless one takes its context from composition. If
 * the current theme's string is missing, the other theme's string is used, and any parse failure
 * is logged and replaced by a fixed error color.
 */
package com.ixlato.lib.milton.common.theme

import android.content.Context
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import com.ixlato.lib.milton.common.isDarkMode
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import timber.log.Timber

/**
 * CommonColor
 *
 * Stores a color as hex strings, with separate values for the light and dark themes.
 *
 * @property _light Hex string for the light theme color
 * @property _dark Hex string for the dark theme color
 */
@Parcelize
data class CommonColor(
    @Json(name = "light") val _light: String? = null,
    @Json(name = "dark") val _dark: String? = null,
) : Parcelable {
    /**
     * Constructor
     * Initialize with a single color hex string for both light and dark themes
     *
     * @param color Hex string for color
     */
    constructor(color: String): this(color, color)

    /**
     * Initialize from a Compose Color used for both light and dark themes
     */
    constructor(color: Color): this(
        color.toArgb().toHexString().replace("0x", "#")
    )

    /**
     * Get the appropriate color based on the current theme
     *
     * @param context Android context for theme detection
     * @return Parsed color as an integer for Android UI compatibility
     */
    fun getColor(context: Context): Int {
        return try {
            // Each theme falls back to the other, e.g. dark mode with _dark null and _light
            // "#FF0000" parses "#FF0000". Anything parseColor throws here goes to the catch.
            val color = if (context.isDarkMode()) _dark ?: _light else _light ?: _dark
            android.graphics.Color.parseColor(color)
        } catch (e: Exception) {
            // The message uses the custom toString so that both raw strings show up in the log.
            Timber.e(e, "Error parsing color for $this")
            // Return bright magenta to make error obvious
            CommonColor("#ddff00ff").getColor(context)
        }
    }

    /**
     * Get a Compose Color based on the current theme
     *
     * @return Composable Compose Color instance
     */
    @Composable
    fun getColorCompose(): Color {
        // This reads LocalContext.current, so it must be called during composition, and it parses
        // again on every call.
        return Color(getColor(LocalContext.current))
    }

    /**
     * Get a Compose Color based on the current theme with explicit context
     *
     * @param context Android context for theme detection
     * @return Compose Color instance
     */
    fun getColorCompose(context: Context): Color {
        return Color(getColor(context))
    }

    /**
     * Called by the error log in getColor.
     */
    override fun toString(): String {
        return "CommonColor(light = $_light, dark = $_dark)"
    }
}
