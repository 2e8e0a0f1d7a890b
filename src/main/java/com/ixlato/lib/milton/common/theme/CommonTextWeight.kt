/*
 * Maps text weights between API strings, Compose `FontWeight` values and this enum; unknown or
 * null input always resolves to a default instead of failing.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

enum class CommonTextWeight(
    val apiKey: String,
    val fontWeight: FontWeight,
) {
    LIGHT("light", FontWeight.Light),
    NORMAL("normal", FontWeight.Normal),
    MEDIUM("medium", FontWeight.Medium),
    SEMI_BOLD("semi_bold", FontWeight.SemiBold),
    BOLD("bold", FontWeight.Bold),
    ;

    companion object {
        val DEFAULT = NORMAL
    }
}

/**
 * Matching ignores case through a ROOT-locale lowercase, so "BOLD" gives BOLD; a null receiver
 * never matches and returns `default`.
 */
fun String?.apiToTextWeight(default: CommonTextWeight = CommonTextWeight.NORMAL) =
    CommonTextWeight.values().find { weight ->
        weight.apiKey == this?.lowercase(Locale.ROOT)
    } ?: default

/**
 * Only the five named constants match, so a weight such as FontWeight(450) returns `default`.
 */
fun FontWeight?.toCommonTextWeight(default: CommonTextWeight = CommonTextWeight.DEFAULT) = when (this) {
    FontWeight.Light -> CommonTextWeight.LIGHT
    FontWeight.Normal -> CommonTextWeight.NORMAL
    FontWeight.Medium -> CommonTextWeight.MEDIUM
    FontWeight.SemiBold -> CommonTextWeight.SEMI_BOLD
    FontWeight.Bold -> CommonTextWeight.BOLD
    else -> default
}
