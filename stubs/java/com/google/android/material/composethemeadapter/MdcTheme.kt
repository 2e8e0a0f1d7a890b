// Stand-in for com.google.android.material:compose-theme-adapter, which the registry does not
// serve: reads the colours of the context's Material Components theme into a Compose
// MaterialTheme. Typography and shapes are not read (null), so the enclosing MaterialTheme's stay.
package com.google.android.material.composethemeadapter

import android.content.Context
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.google.android.material.R

/** What [createMdcTheme] read from the theme; a value is null when it was not read. */
data class ThemeParameters(
    val colors: Colors?,
    val typography: Typography?,
    val shapes: Shapes?,
)

/** Wraps [content] in a MaterialTheme with the colours of the context's theme. */
@Composable
fun MdcTheme(
    context: Context = LocalContext.current,
    readColors: Boolean = true,
    readTypography: Boolean = true,
    readShapes: Boolean = true,
    setTextColors: Boolean = false,
    setDefaultFontFamily: Boolean = false,
    content: @Composable () -> Unit,
) {
    val layoutDirection = LocalLayoutDirection.current
    val (colors, typography, shapes) = remember(context.theme, readColors, setTextColors) {
        createMdcTheme(
            context = context,
            layoutDirection = layoutDirection,
            readColors = readColors,
            readTypography = readTypography,
            readShapes = readShapes,
            setTextColors = setTextColors,
            setDefaultFontFamily = setDefaultFontFamily,
        )
    }
    MaterialTheme(
        colors = colors ?: MaterialTheme.colors,
        typography = typography ?: MaterialTheme.typography,
        shapes = shapes ?: MaterialTheme.shapes,
        content = content,
    )
}

private val THEME_ATTRS = intArrayOf(
    R.attr.isLightTheme,
    R.attr.colorPrimary,
    R.attr.colorPrimaryVariant,
    R.attr.colorSecondary,
    R.attr.colorSecondaryVariant,
    android.R.attr.colorBackground,
    R.attr.colorSurface,
    R.attr.colorError,
    R.attr.colorOnPrimary,
    R.attr.colorOnSecondary,
    R.attr.colorOnBackground,
    R.attr.colorOnSurface,
    R.attr.colorOnError,
)

/** Reads the theme of [context]; colours missing from it keep Compose's Material defaults. */
fun createMdcTheme(
    context: Context,
    layoutDirection: LayoutDirection,
    density: Density = Density(context),
    readColors: Boolean = true,
    readTypography: Boolean = true,
    readShapes: Boolean = true,
    setTextColors: Boolean = false,
    setDefaultFontFamily: Boolean = false,
): ThemeParameters {
    if (!readColors) return ThemeParameters(null, null, null)
    // obtainStyledAttributes wants the attributes sorted by id; indexes follow the sorted order.
    val sorted = THEME_ATTRS.sortedArray()
    val a = context.obtainStyledAttributes(sorted)
    try {
        fun color(attr: Int, fallback: Color): Color {
            val index = sorted.indexOf(attr)
            return if (a.hasValue(index)) Color(a.getColor(index, 0)) else fallback
        }
        val isLight = a.getBoolean(sorted.indexOf(R.attr.isLightTheme), true)
        val defaults = if (isLight) lightColors() else darkColors()
        val colors = Colors(
            primary = color(R.attr.colorPrimary, defaults.primary),
            primaryVariant = color(R.attr.colorPrimaryVariant, defaults.primaryVariant),
            secondary = color(R.attr.colorSecondary, defaults.secondary),
            secondaryVariant = color(R.attr.colorSecondaryVariant, defaults.secondaryVariant),
            background = color(android.R.attr.colorBackground, defaults.background),
            surface = color(R.attr.colorSurface, defaults.surface),
            error = color(R.attr.colorError, defaults.error),
            onPrimary = color(R.attr.colorOnPrimary, defaults.onPrimary),
            onSecondary = color(R.attr.colorOnSecondary, defaults.onSecondary),
            onBackground = color(R.attr.colorOnBackground, defaults.onBackground),
            onSurface = color(R.attr.colorOnSurface, defaults.onSurface),
            onError = color(R.attr.colorOnError, defaults.onError),
            isLight = isLight,
        )
        return ThemeParameters(colors, null, null)
    } finally {
        a.recycle()
    }
}
