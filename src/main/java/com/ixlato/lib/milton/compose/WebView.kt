/*
 * Hosts an Android WebView inside Compose. AndroidView's factory creates the view once, and each
 * update pass stores it in remembered state, applies the settings callback, installs the client
 * and loads the data unless the view already shows that content. Storing the view changes the key
 * of the DisposableEffect, which resumes the view and pauses it when the key changes or the
 * composable leaves.
 */
package com.ixlato.lib.milton.compose

import android.webkit.WebSettings
import android.webkit.WebView as NativeWebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.ixlato.lib.webview.DhWebViewClient

/** Default settings: mixed content follows the browser compatibility mode and JavaScript is enabled. */
private val defaultWebViewSettings: (WebSettings) -> Unit = { settings ->
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    settings.javaScriptEnabled = true
}

/**
 * Display a [NativeWebView] in a composable.
 *
 * @param modifier [Modifier] applied to the WebView.
 * @param data A description of the content to display.
 * @param settings Settings to apply to the WebView. Defaults to the mixed content compatibility mode and enabling JavaScript,
 * you are responsible for making sure to have the correct settings set for your context.
 * @param additionalActionOnHandleUrl Closure used to process URL detected in the default WebViewClient.
 * @param client The WebViewClient set on the WebView.
 */
@Composable
fun WebView(
    modifier: Modifier = Modifier,
    data: WebViewData,
    settings: (WebSettings) -> Unit = defaultWebViewSettings,
    additionalActionOnHandleUrl: ((String) -> Unit)? = null,
    client: DhWebViewClient = DhWebViewClient(
        context = LocalContext.current,
        progress = null,
        additionalActionOnHandleUrl = additionalActionOnHandleUrl
    )
) {
    // Starts null because the view exists only after AndroidView's first update, and keeping it in
    // state lets the effect below react to it.
    val wv: MutableState<NativeWebView?> = remember { mutableStateOf(null) }
    // The content last loaded into the view, so recompositions with equal data don't reload it.
    val loaded: MutableState<WebViewData?> = remember { mutableStateOf(null) }
    // Keyed on the view instance: the first run with null does nothing, then the run with the real
    // view resumes it.
    DisposableEffect(wv.value) {

        wv.value?.onResume()

        onDispose {
            // Runs on leaving composition and before each rerun, so the previous view is paused
            // before another is resumed.
            wv.value?.onPause()
        }
    }

    // update runs after creation and again on later recompositions, and every run reapplies the
    // settings and client; the content is loaded through data.loadContent only when it changed.
    AndroidView(
        factory = { NativeWebView(it) }, modifier = modifier, update = { webView ->
            wv.value = webView

            /** Setup the inner working of the webview */
            val webSettings = webView.settings
            settings(webSettings)
            webView.webViewClient = client

            /** Load the content to display */
            if (loaded.value != data) {
                loaded.value = data
                data.loadContent(webView)
            }
        })
}
