/*
 * Holds one shared composable lambda that fills the loading slot of the topic header's async image
 * with a gray loading box.
 */
package com.ixlato.lib.library.coffey.ui.topic.adapter

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.compose.GrayLoadingBox

internal object ComposableSingletonsLibraryTopicHeaderItemKt {
  // Placeholder shown while the header image is loading
  internal val lambda_1: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = {
    GrayLoadingBox()
  }
}
