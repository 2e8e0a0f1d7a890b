/*
 * Bundles five text styles that share one font size and differ only in weight, with a ready-made
 * bundle for each size step; every default style copies TextStyle.Default, taking its size from
 * size.toCompose() and its weight from CommonTextWeight.
 *
 * Extension functions that return a copy of a TextStyle with its color replaced, optionally with
 * an alpha taken from a CommonEmphasis. Each Material helper reads one slot of
 * MaterialTheme.colors and passes it, with the optional emphasis, to colorEmphasis, which does the
 * alpha work. MaterialTheme.colors is read from the composition, so these helpers must themselves
 * be called from composable code. The original style is never modified, because every path goes
 * through copy.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The size only feeds the defaults, so a style passed in explicitly keeps its own font size.
 * Because size is a constructor property, it also counts in equals and copy.
 */
data class CommonTypography(
    private val size: CommonTextSize,
    val light: TextStyle = TextStyle.Default.copy(
        fontSize = size.toCompose(),
        fontWeight = CommonTextWeight.LIGHT.fontWeight,
    ),
    val normal: TextStyle = TextStyle.Default.copy(
        fontSize = size.toCompose(),
        fontWeight = CommonTextWeight.NORMAL.fontWeight,
    ),
    val medium: TextStyle = TextStyle.Default.copy(
        fontSize = size.toCompose(),
        fontWeight = CommonTextWeight.MEDIUM.fontWeight,
    ),
    val semiBold: TextStyle = TextStyle.Default.copy(
        fontSize = size.toCompose(),
        fontWeight = CommonTextWeight.SEMI_BOLD.fontWeight,
    ),
    val bold: TextStyle = TextStyle.Default.copy(
        fontSize = size.toCompose(),
        fontWeight = CommonTextWeight.BOLD.fontWeight,
    ),
) {
    /**
     * Each preset is built once, when the companion object is first used, and instances can then
     * be shared.
     */
    companion object {
        val nano = CommonTypography(CommonTextSize.NANO)

        val micro = CommonTypography(CommonTextSize.MICRO)

        val small = CommonTypography(CommonTextSize.SMALL)

        val default = CommonTypography(CommonTextSize.DEFAULT)

        val medium = CommonTypography(CommonTextSize.MEDIUM)

        val large = CommonTypography(CommonTextSize.LARGE)

        val xLarge = CommonTypography(CommonTextSize.XLARGE)

        val xxLarge = CommonTypography(CommonTextSize.XXLARGE)

        val xxxLarge = CommonTypography(CommonTextSize.XXXLARGE)
    }
}

/** Apply the specified color to the TextStyle */
fun TextStyle.color(color: Color): TextStyle = copy(color = color)

/** Apply the specified color to the TextStyle at the specified emphasis. */
@Composable
fun TextStyle.colorEmphasis(color: Color, emphasis: CommonEmphasis?): TextStyle {
	// A null emphasis gives null here, and so does an emphasis whose contentAlphaF is null; the
	// next line treats null as no change.
	val contentAlpha: Float? = emphasis?.contentAlphaF?.invoke()
	// The emphasis alpha replaces the color's own alpha rather than multiplying it. A color at
	// alpha 0.5 with an emphasis giving 0.6 ends at 0.6, and with no emphasis it stays at 0.5.
	return copy(color = color.copy(alpha = contentAlpha ?: color.alpha))
}

/** Apply the specified emphasis to the TextStyle. */
@Composable
fun TextStyle.emphasis(emphasis: CommonEmphasis): TextStyle {
	// This keeps the style's existing color and only swaps its alpha, so the emphasis is required
	// here and always overrides the old alpha.
	return copy(color = color.copy(alpha = emphasis.contentAlphaF()))
}


// **** Material Colors ****

/** OnPrimary with optional Emphasis */
@Composable
fun TextStyle.onPrimary(emphasis: CommonEmphasis? = null): TextStyle {
	// With no emphasis the theme color keeps its own alpha; every theme slot below follows the
	// same pattern.
	return colorEmphasis(color = MaterialTheme.colors.onPrimary, emphasis = emphasis)
}


/** OnBackground with optional Emphasis */
@Composable
fun TextStyle.onBackground(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.onBackground, emphasis = emphasis)
}


/** OnSurface with optional Emphasis */
@Composable
fun TextStyle.onSurface(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.onSurface, emphasis = emphasis)
}


/** OnSecondary with optional Emphasis */
@Composable
fun TextStyle.onSecondary(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.onSecondary, emphasis = emphasis)
}


/** OnError with optional Emphasis */
@Composable
fun TextStyle.onError(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.onError, emphasis = emphasis)
}


/** Primary with optional Emphasis */
@Composable
fun TextStyle.primary(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.primary, emphasis = emphasis)
}


/** Primary Variant with optional Emphasis */
@Composable
fun TextStyle.primaryVariant(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.primaryVariant, emphasis = emphasis)
}


/** Secondary with optional Emphasis */
@Composable
fun TextStyle.secondary(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.secondary, emphasis = emphasis)
}


/** Secondary Variant with optional Emphasis */
@Composable
fun TextStyle.secondaryVariant(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.secondaryVariant, emphasis = emphasis)
}


/** Error with optional Emphasis */
@Composable
fun TextStyle.error(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.error, emphasis = emphasis)
}


/** Surface with optional Emphasis */
@Composable
fun TextStyle.surface(emphasis: CommonEmphasis? = null): TextStyle {
	// This sets the text to the surface color itself, not onSurface, so the text is the same color
	// as a surface behind it.
	return colorEmphasis(color = MaterialTheme.colors.surface, emphasis = emphasis)
}


/** Background with optional Emphasis */
@Composable
fun TextStyle.background(emphasis: CommonEmphasis? = null): TextStyle {
	return colorEmphasis(color = MaterialTheme.colors.background, emphasis = emphasis)
}
