/*
 * Bundles five text styles that share one font size and differ only in weight, with a ready-made
 * bundle for each size step; every default style copies TextStyle.Default, taking its size from
 * size.toCompose() and its weight from CommonTextWeight.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.text.TextStyle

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
