/*
 * Loading-state content for async images in location search rows: a gray placeholder box shown
 * while the image loads.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.compose.GrayLoadingBox

internal val locationSearchItemLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    GrayLoadingBox()
}
