/*
 * Draws an optional background behind caller content. The modifier gets the background color
 * unless the box is a card. If the image resolves to a URL, Coil loads it cropped to fill the box.
 * The content is then drawn on top, aligned to the top-start corner.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

@Composable
fun CommonBackground?.toComposable(
    modifier: Modifier = Modifier,
    isCard: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // Cards skip the color, so only an image can show behind them; a null receiver passes a null
    // color on.
    val oneBox = if (isCard) modifier else modifier.backgroundFromCommonColor(this?.color)

    Box(
        modifier = oneBox,
        contentAlignment = Alignment.TopStart
    ) {
        this@toComposable?.image?.let { image ->
            val imageUrl = image.getImageUrlCompose()

            /* The background image fills the box behind the content. */
            imageUrl?.also { url ->
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Runs after the image so the content is layered above it.
        content()
    }
}
