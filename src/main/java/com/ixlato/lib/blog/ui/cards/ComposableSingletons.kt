package com.ixlato.lib.blog.ui.cards

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.ixlato.lib.milton.common.theme.DefaultImageLoader

// Loading placeholder shown while a feed card image is being fetched
internal val loadingImagePlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { DefaultImageLoader() }
