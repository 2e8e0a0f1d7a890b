package com.ixlato.lib.homescreen.ui.drawer.model

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.compose.GrayLoadingBox

// Placeholder shown while the drawer icon image is loading.
internal val LogoLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    GrayLoadingBox()
}
