/*
 * Draws a chip's icon from a remote URL, tinted with the chip's content colour for its current
 * selection state.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size

class IconChipContent(private val iconUrl: String) : ChipContent {
    @Composable
    override fun toCompose(modifier: Modifier, chipColors: ChipColors, isSelected: Boolean) {
        val context = LocalContext.current
        // Size.ORIGINAL requests the image at its source size rather than the layout size. The
        // tint reads contentColor on each composition, so a change in isSelected recolours the
        // icon.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(iconUrl)
                .size(Size.ORIGINAL)
                .build(),
            contentDescription = null,
            modifier = modifier,
            colorFilter = ColorFilter.tint(chipColors.contentColor(isSelected).value)
        )
    }
}
