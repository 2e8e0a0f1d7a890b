/*
 * Draws a HomePageDivider as a Material Divider in Compose.
 */
package com.ixlato.lib.homescreen.model

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun HomePageDivider.toCompose() {
    // A missing color draws a transparent line that still takes up space. Size is read as dp, so 2
    // becomes 2.dp.
    androidx.compose.material.Divider(
        color = this.color?.getColorCompose() ?: Color.Transparent,
        thickness = this.size.dp
    )
}
