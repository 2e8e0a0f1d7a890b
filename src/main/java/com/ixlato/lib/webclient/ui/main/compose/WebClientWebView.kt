/*
 * Hosts an Android WebView inside Compose and hands the shared WebViewState to both the page
 * client and the chrome client. The WebView is built once in the factory and its reference is kept
 * in Compose state for the back handler. The state's base URL is loaded when it changes. A
 * spinner overlays the page while the state reports loading, and onPageFinished fires once, the
 * first time loading finishes.
 */
package com.ixlato.lib.webclient.ui.main.compose

import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.ixlato.lib.webclient.ui.main.WebChromeClientImpl
import com.ixlato.lib.webclient.ui.main.WebClientImpl
import com.ixlato.lib.webclient.ui.main.WebGeolocationCallback
import com.ixlato.lib.webclient.ui.main.WebKitPermissionCallback
import com.ixlato.lib.webclient.ui.main.WebViewLoadingState
import com.ixlato.lib.webclient.ui.main.WebViewState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

@Composable
fun WebClientWebView(
    modifier: Modifier = Modifier,
    webViewState: WebViewState,
    webViewSettings: (WebSettings) -> Unit = {
        it.apply {
            allowContentAccess = true
            javaScriptEnabled = true
            allowFileAccess = true
            // Lets media play without a user tap; a caller passing its own lambda replaces all
            // four defaults rather than adding to them.
            mediaPlaybackRequiresUserGesture = false
        }
    },
    onWebkitPermissionCallback: (callback: WebKitPermissionCallback) -> Unit,
    onGeolocationPermissionCallback: (callback: WebGeolocationCallback) -> Unit,
    javaScriptToInject: String?,
    client: WebClientImpl = remember { WebClientImpl(javaScriptToInject) },
    chromeClient: WebChromeClientImpl = remember {
        // Both default clients are remembered without keys, so javaScriptToInject and the two
        // permission callbacks are captured on first composition only.
        WebChromeClientImpl(
            onWebkitPermissionCallback,
            onGeolocationPermissionCallback
        )
    },
    captureBackPresses: Boolean = true,
    coroutineScope: kotlinx.coroutines.CoroutineScope = rememberCoroutineScope(),
    onPageFinished: () -> Unit = {}
) {
    // Stays null until the AndroidView factory runs, so the back handler's goBack call is skipped
    // before then.
    var webView: WebView? by remember {
        mutableStateOf(null)
    }

    // The base URL last passed to loadUrl, so update passes only load a new one.
    var loadedBaseUrl: String? by remember {
        mutableStateOf(null)
    }

    val context = LocalContext.current

    // Calls onPageFinished() the first time the page reaches the finished state
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collection once for the composable's lifetime, and
        // take(1) ends it after the first Finished, so later page loads never call onPageFinished
        // again.
        snapshotFlow { webViewState.loadingState }
            .filter { it == WebViewLoadingState.Finished }
            .take(1)
            .onEach { onPageFinished() }
            .collect()
    }

    // With captureBackPresses false the handler is disabled and back presses go to other handlers.
    // Without page history the handler is also disabled, so the press goes to other handlers.
    BackHandler(captureBackPresses && webViewState.canGoBack) {
        if (webViewState.canGoBack) {
            webView?.goBack()
        } else {
            (context as? AppCompatActivity)?.onBackPressed()
        }
    }

    // The derived Boolean only recomposes the Box when loading starts or stops, not on every
    // loadingState change.
    val showLoading by remember {
        derivedStateOf {
            webViewState.loadingState is WebViewLoadingState.Loading
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { context ->
                WebView(context).also {
                    it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // The state and scope are set on the client before it is installed on the
                    // view, so it has them before the first page load.
                    client.state = webViewState
                    client.coroutineScope = coroutineScope
                    it.webViewClient = client

                    chromeClient.state = webViewState
                    it.webChromeClient = chromeClient

                    it.settings.apply(webViewSettings)

                    // This stores the view for the back handler, which needs a WebView reference
                    // to call goBack.
                    webView = it
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = {
                // Loads the base URL of the state when it differs from the last one loaded
                if (webViewState.baseUrl != loadedBaseUrl) {
                    loadedBaseUrl = webViewState.baseUrl
                    it.loadUrl(webViewState.baseUrl)
                }
            }
        )

        if (showLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.Center)
            )
        }
    }
}
