/*
 * Defines how a chip looks up its background, border and content colors. Each is chosen by the
 * enabled flag and returned as Compose State.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Colors to be used for the background, border, and content (icon and text) colors
 * in [Chip].
 */
interface ChipColors {

    @Composable
    fun backgroundColor(enabled: Boolean): State<Color>

    @Composable
    fun border(enabled: Boolean): State<BorderStroke?>

    @Composable
    fun contentColor(enabled: Boolean): State<Color>
}
