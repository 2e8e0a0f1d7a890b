/*
 * Defines the Composable content for Coil's Loading state, drawing DefaultImageLoader in the
 * SubcomposeAsyncImageScope and ignoring the Loading argument itself.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

internal val graphicTextCardsLambda1: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { DefaultImageLoader(this) }
