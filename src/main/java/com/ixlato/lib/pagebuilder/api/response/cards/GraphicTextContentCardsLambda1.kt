/*
 * Supplies a Composable for Coil's Loading state that renders DefaultImageLoader within the
 * SubcomposeAsyncImageScope; the Loading value passed in is unused.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

internal val graphicTextContentCardsLambda1: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { DefaultImageLoader(this) }
