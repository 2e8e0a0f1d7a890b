/*
 * Adapts a GozioMapIcon to GozioMapIconView by passing through its image, text and enabled flag,
 * while the caller supplies the modifier, padding and click handler.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun GozioMapIcon.toCompose(
    modifier: Modifier,
    contentPadding: Dp,
    onClick: () -> Unit,
) {
    GozioMapIconView(
        modifier = modifier,
        loadableImage = icon,
        iconText = iconText,
        enabled = enabled,
        contentPadding = contentPadding,
        onClick = onClick
    )
}
