package com.ixlato.app.enterprise.ui.blog

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

// Shows the default loader while an image is still loading.
internal val loadingImageLambda:
    (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? =
    {
        DefaultImageLoader()
    }
