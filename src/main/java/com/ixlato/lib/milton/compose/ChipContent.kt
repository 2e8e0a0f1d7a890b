/*
 * Contract for chip content that draws itself with the given colors and enabled flag.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface ChipContent {

    @Composable
    fun toCompose(modifier: Modifier, colors: ChipColors, enabled: Boolean)
}
