package com.ixlato.lib.blog.ui.main

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.compose.GrayLoadingBox

/**
 * Placeholder shown while a blog item image is loading.
 */
internal val blogDisplayItemLoading: @Composable (SubcomposeAsyncImageScope.(
        AsyncImagePainter.State.Loading
    ) -> Unit) =
    { GrayLoadingBox() }
