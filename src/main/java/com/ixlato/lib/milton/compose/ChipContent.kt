/*
 * Contract for chip content that draws itself with the given colors and selected flag.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface ChipContent {

    @Composable
    fun toCompose(contentModifier: Modifier, chipColors: ChipColors, isSelected: Boolean)
}
