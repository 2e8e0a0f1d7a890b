/*
 * Holds one shared composable lambda that draws the close icon, used as the icon button content in
 * MeditationCloseButtonView.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.Image
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter

/**
 * Colors are read when the lambda runs, so the tint follows the current theme.
 */
internal object ComposableSingletonsMeditationCloseButtonViewKt {

    // Close icon tinted with the surface's content color
    internal val closeIcon: @Composable () -> Unit = {
        Image(
            Icons.Default.Close,
            null,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface),
        )
    }

}
