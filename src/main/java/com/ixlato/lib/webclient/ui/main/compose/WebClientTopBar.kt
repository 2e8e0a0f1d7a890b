/*
 * Draws the header above a web view: an optional centered title on a colored bar and a progress
 * line while a page loads. The caller's modifier is extended only when the title is shown, so with
 * no title and no loading the box adds nothing visible. Both children sit in one Box, and each
 * sets its own alignment.
 */
package com.ixlato.lib.webclient.ui.main.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.webclient.ui.main.WebViewLoadingState

/**
 * Applies only when the title is shown; without a title the box is as tall as its content.
 */
private val topBarMinHeight = 56.dp

@Composable
fun WebClientTopBar(
    modifier: Modifier = Modifier,
    showTitle: Boolean,
    title: String,
    titleTextColor: Color,
    topBarBackgroundColor: Color,
    loadingState: WebViewLoadingState
) {
    // Returning this leaves the caller's modifier unchanged, so a hidden title also drops the
    // minimum height and the background color.
    val newModifier = modifier.composed {
        if (showTitle) {
            heightIn(min = topBarMinHeight)
                .background(color = topBarBackgroundColor)
        } else this
    }

    Box(modifier = newModifier, contentAlignment = Alignment.TopStart) {
        if (showTitle) {
            Text(
                text = title,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
                color = titleTextColor,
                textAlign = TextAlign.Center
            )
        }

        // Only the Loading state carries progress, so the bar disappears once the state is
        // anything else. It is aligned to the bottom, so it overlays the title bar's lower edge.
        if (loadingState is WebViewLoadingState.Loading) {
            LinearProgressIndicator(
                progress = loadingState.progress,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
            )
        }
    }
}

/**
 * Title bar with the progress line at 55%.
 */
@Preview(showBackground = true)
@Composable
private fun WebClientDefaultPreview() {
    WebClientTopBar(
        showTitle = true,
        title = "Patient Portal",
        titleTextColor = Color.Black,
        topBarBackgroundColor = Color.White,
        loadingState = WebViewLoadingState.Loading(0.55f)
    )
}

/**
 * No title, so only the 55% progress line is drawn.
 */
@Preview(showBackground = true)
@Composable
private fun WebClientDefaultPreview2() {
    WebClientTopBar(
        showTitle = false,
        title = "Patient Portal",
        titleTextColor = Color.Black,
        topBarBackgroundColor = Color.White,
        loadingState = WebViewLoadingState.Loading(0.55f)
    )
}

/**
 * Finished state, so the title shows without a progress line.
 */
@Preview(showBackground = true)
@Composable
private fun WebClientDefaultPreview3() {
    WebClientTopBar(
        showTitle = true,
        title = "Patient Portal",
        titleTextColor = Color.Black,
        topBarBackgroundColor = Color.White,
        loadingState = WebViewLoadingState.Finished
    )
}
