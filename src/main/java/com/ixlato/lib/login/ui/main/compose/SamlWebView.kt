/*
 * Shows the page at url inside a Compose column, with a full-width progress bar above it while the
 * page loads. A client built once from onLoadUrl is attached to the WebView.
 */
package com.ixlato.lib.login.ui.main.compose

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

@Composable
fun SamlWebView(
    modifier: Modifier = Modifier,
    url: String,
    onLoadUrl: (Uri?) -> Unit,
) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The state is remembered per url, so passing a different url creates a fresh state and
        // loads that page.
        val state = rememberWebViewState(url)
        val loadingState = state.loadingState
        // The bar appears only during Loading and disappears once loading finishes.
        if (loadingState is LoadingState.Loading) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                progress = loadingState.progress
            )
        }


        // Created once and kept across recompositions, so it holds the onLoadUrl from the first
        // composition.
        val client = remember { SamlWebViewClient(onLoadUrl) }

        WebView(
            state,
            onCreated = { webview ->
                webview.settings.apply {
                    // Set in onCreated, which runs when the WebView is built.
                    javaScriptEnabled = true
                }
            },
            client = client
        )
    }
}
