/*
 * Holds the default chip height, padding, text style, border and colors. The theme-based values
 * are read from MaterialTheme on every access, so they can only be read inside a composition.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

object ChipDefaults {

    val chipHeight = 32.dp
    private val chipHorizontalPadding = 16.dp
    private val chipVerticalPadding = 0.dp
    /**
     * Pads 16dp on the left and right and nothing above or below.
     */
    val contentPadding: PaddingValues = PaddingValues(chipHorizontalPadding, chipVerticalPadding)

    val chipTextStyle: TextStyle
        @Composable
        get() = MaterialTheme.typography.body1

    val borderStroke: BorderStroke
        @Composable
        get() = BorderStroke(1.dp, MaterialTheme.colors.primary)

    val backgroundColorSelected: Color
        @Composable
        get() = MaterialTheme.colors.primary

    val backgroundColorUnselected: Color
        @Composable
        get() = MaterialTheme.colors.background

    val contentColorSelected: Color
        /**
         * This is a fixed white, unlike the other colors, so it does not change with the theme.
         */
        @Composable
        get() = Color.White

    val contentColorUnselected: Color
        @Composable
        get() = MaterialTheme.colors.primary
}
