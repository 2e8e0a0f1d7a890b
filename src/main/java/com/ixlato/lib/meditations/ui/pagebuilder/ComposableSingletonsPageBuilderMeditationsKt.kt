/*
 * Holds one shared composable lambda that shows DefaultImageLoader as the loading slot of a
 * subcomposed async image.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

/**
 * Reused as the loading content for meditation images.
 */
object ComposableSingletonsPageBuilderMeditationsKt {
  // Placeholder content shown while a meditation image is loading
  internal val `lambda-1`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    DefaultImageLoader()
  }
}
