/*
 * Draws a full-width row holding a round, slightly translucent close button at its end edge;
 * clicks go straight to onCloseClick and no state is kept.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize

@Composable
public fun MeditationCloseButtonView(modifier: Modifier = Modifier.Companion, onCloseClick: () -> Unit) {
    // The row spans the full width but is only as tall as the button, after whatever the caller's
    // modifier sets.
    Row(
        modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // This weighted spacer takes all leftover width, pushing the button to the end despite
        // Arrangement.Start.
        Spacer(Modifier.weight(1F))
        // Alpha 0.85 lets content behind show faintly through the circular backdrop.
        Surface(
            modifier = Modifier.padding(CommonSize.default),
            shape = CircleShape,
            color = MaterialTheme.colors.surface.copy(alpha = 0.85F),
        ) {
            IconButton(
                onCloseClick,
                content = ComposableSingletonsMeditationCloseButtonViewKt.closeIcon,
            )
        }
    }
}
