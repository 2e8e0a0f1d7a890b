/*
 * Draws a main image with a smaller overlay image pinned to its bottom-start corner, and shows the
 * overlay only after the main image reports a successful load. The URL overload wraps the string
 * in a CommonImage and forwards to the CommonImage overload. That overload preloads the overlay
 * through Coil's shared loader, picks the box size from the width arguments, and flips remembered
 * state from the main image's success listener to add the overlay.
 */
package com.ixlato.lib.milton.compose

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * Share of the box width the overlay spans, so with the 90 dp default width the overlay is 36 dp
 * wide.
 */
private const val defaultProviderOverlayFactor = 0.4f
private val defaultProviderImageWidth = 90.dp

@Composable
fun ProviderItemImageWithOverlay(
    modifier: Modifier = Modifier,
    mainImageUrl: String,
    overlayImage: CommonImage?,
    providerImageWidth: Dp = defaultProviderImageWidth,
    widthFactor: Float?,
    useSquareSize: Boolean = false,
    contentScale: ContentScale = ContentScale.FillWidth,
    providerLogoOverlayFactor: Float = defaultProviderOverlayFactor
) {
    // Because providerImageWidth is non-null here, the widthFactor branch is never reached through
    // this overload. Note that useSquareSize defaults to false here but to true in the CommonImage
    // overload.
    ProviderItemImageWithOverlay(
        modifier = modifier,
        mainImage = CommonImage(mainImageUrl),
        overlayImage = overlayImage,
        useSquareSize = useSquareSize,
        contentScale = contentScale,
        providerImageWidth = providerImageWidth,
        widthFactor = widthFactor,
        providerLogoOverlayFactor = providerLogoOverlayFactor
    )
}

@Composable
fun ProviderItemImageWithOverlay(
    modifier: Modifier = Modifier,
    mainImage: CommonImage,
    overlayImage: CommonImage?,
    useSquareSize: Boolean = true,
    contentScale: ContentScale = ContentScale.FillWidth,
    providerImageWidth: Dp?,
    widthFactor: Float?,
    providerLogoOverlayFactor: Float = defaultProviderOverlayFactor
) {
    Column(modifier = modifier) {
        val context = LocalContext.current
        val imageUrlToLoadInBackground: String? = overlayImage?.getImageUrl(context)

        // Preload the overlay so it is ready once the main image has loaded
        imageUrlToLoadInBackground?.let {
            // Keyed by the URL, so recomposing with the same overlay keeps the running load, while
            // a new URL cancels it and starts again.
            LaunchedEffect(key1 = it) {
                loadOverlayInBackground(context, it)
            }
        }

        // This is keyed by the main image URL, so it goes back to false when the main image
        // changes.
        val showOverlay = remember(mainImage.getImageUrl(context)) { mutableStateOf(false) }
        // Checks run in order: square beats plain width, which beats widthFactor. For example,
        // 90.dp with useSquareSize gives a 90×90 dp box, and 90.dp alone fixes only the width. A
        // null width with factor 0.5 fills half the parent, and with neither set the box is
        // unconstrained.
        val boxModifier = remember(providerImageWidth, useSquareSize, widthFactor) {
            when {
                providerImageWidth != null && useSquareSize-> Modifier.size(providerImageWidth)
                providerImageWidth != null -> Modifier.width(providerImageWidth)
                widthFactor != null-> Modifier.fillMaxWidth(widthFactor)
                else -> Modifier
            }
        }

        Box(
            boxModifier
        ) {
            mainImage.toCompose(
                Modifier.fillMaxSize(),
                contentScale = contentScale,
                loading = {},
                onSuccess = {
                    showOverlay.value = true
                }
            )

            // If the main image never succeeds, the overlay never appears, even though it was
            // preloaded.
            if (showOverlay.value && overlayImage != null) {
                overlayImage.toCompose(
                    modifier = Modifier
                        .fillMaxWidth(providerLogoOverlayFactor)
                        .align(Alignment.BottomStart),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}

/**
 * Runs a one-off request through the app-wide Coil loader and suspends until it finishes. The
 * caller ignores the returned result.
 */
private suspend fun loadOverlayInBackground(context: Context, imagePath: String?): ImageResult {
    val loader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(imagePath)
        .build()
    return loader.execute(request)
}
