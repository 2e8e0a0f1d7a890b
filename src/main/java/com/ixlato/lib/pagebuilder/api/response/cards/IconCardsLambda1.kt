/*
 * Provides Coil's Loading-state Composable, which shows DefaultImageLoader inside the
 * SubcomposeAsyncImageScope and does not read the Loading argument.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

internal val iconCardsLambda1: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { DefaultImageLoader(this) }
