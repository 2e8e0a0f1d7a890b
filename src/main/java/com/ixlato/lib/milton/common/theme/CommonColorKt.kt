/*
 * Compose-side helpers that turn hex strings and CommonColor values into Colors and backgrounds,
 * plus the hex formatting used to build hex strings from ints.
 */
@file:JvmName("CommonColorKt")

package com.ixlato.lib.milton.common.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.milton.backgroundNullable

/**
 * colorFromHex
 *
 * Convert a color hex string to a Compose `Color`, s, with a fallback color, f.
 * @param s The string color hex
 * @param f The fallback `Color`
 * @return `s` as a `Color`
 */
@Composable
fun colorFromHex(s: String?, f: Color = MaterialTheme.colors.primary): Color = runCatching { Color(android.graphics.Color.parseColor(s)) }.getOrElse { f }

fun Modifier.backgroundFromCommonColor(commonColor: CommonColor?, fallbackColor: Color = Color.Transparent): Modifier = composed {
    this.backgroundNullable(commonColor?.getColorCompose(), fallbackColor)
}

/**
 * Integer.toHexString gives unsigned lowercase text without leading zeros, e.g. -1 becomes
 * "0xffffffff" and 0xFF0000 becomes "0xff0000".
 */
fun Int.toHexString(): String {
    return "0x" + Integer.toHexString(this)
}
