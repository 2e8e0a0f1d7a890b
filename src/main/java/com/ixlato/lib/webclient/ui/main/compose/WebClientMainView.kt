/*
 * Shows a web page screen driven by a view model's observable state. The public composable
 * subscribes to that state, picks top bar colors with theme fallbacks, and hands plain values to a
 * private composable. The private composable builds the web view state from the base, redirected
 * and managed-nav URLs, sends intercepted URLs back to the view model, and lays out a top bar
 * above the web view. When JavaScript is injected, the page is drawn fully transparent until it
 * finishes loading.
 */
package com.ixlato.lib.webclient.ui.main.compose

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.webclient.ui.main.WebClientViewModel
import com.ixlato.lib.webclient.ui.main.WebGeolocationCallback
import com.ixlato.lib.webclient.ui.main.WebKitPermissionCallback
import com.ixlato.lib.webclient.ui.main.rememberWebViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Displays a webview and top-bar title.
 *
 * @param viewModel WebClientViewModel to power state.
 * @param  onWebkitPermissionCallback callback used to grant or deny permissions to webview.
 * @param onGeolocationPermissionCallback callback used to grant or deny geolocation permission on request.
 */
@Composable
fun WebClientMainView(
    viewModel: WebClientViewModel,
    onWebkitPermissionCallback: (WebKitPermissionCallback) -> Unit,
    onGeolocationPermissionCallback: (WebGeolocationCallback) -> Unit
) {
    // Starts as null until the observable emits, and each later emission recomposes this
    // composable with the new state.
    val uiState by viewModel.stateObservable.subscribeAsState(initial = null)

    // While the state is null nothing is drawn, so the screen stays blank until the first
    // emission.
    uiState?.let {
        val baseUrl = it.baseUrl
        val redirectedUrls = it.redirectedUrls
        val managedNavUrls = it.managedNavUrls
        val title = it.title

        val javaScriptVal = it.javaScript

        // When the state gives no top bar color, the theme's background color is used.
        val topBarBackgroundColor = it.topBarBackgroundColor?.getColorCompose() ?: MaterialTheme.colors.background
        // Without a configured text color, the title uses the color of the current local text
        // style.
        val titleTextColorVal = it.topBarTextColor?.getColorCompose() ?: LocalTextStyle.current.color

        // Intercepted redirects arrive as a Uri and are turned into a string before going to the
        // view model.
        InternalWebClientMainView(
            title = title,
            baseUrl = baseUrl,
            javaScript = javaScriptVal,
            redirectedUrls = redirectedUrls,
            managedNavUrls = managedNavUrls,
            titleTextColor = titleTextColorVal,
            topBarBackgroundColor = topBarBackgroundColor,
            onRedirectUrlReceived = { uri -> viewModel.interceptedUrlForRedirect(uri.toString()) },
            onWebkitPermissionCallback = onWebkitPermissionCallback,
            onGeolocationPermissionCallback = onGeolocationPermissionCallback
        )
    }
}

/**
 * Internal composable that handles the view logic for this composable
 */
@Composable
private fun InternalWebClientMainView(
    modifier: Modifier = Modifier,
    title: String?,
    baseUrl: String,
    javaScript: String?,
    redirectedUrls: List<String>,
    managedNavUrls: List<String>,
    titleTextColor: Color,
    topBarBackgroundColor: Color,
    onRedirectUrlReceived: (Uri) -> Unit,
    onWebkitPermissionCallback: (WebKitPermissionCallback) -> Unit,
    onGeolocationPermissionCallback: (WebGeolocationCallback) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    // The intercepted URL flow and the managed-nav flag used below both come from this state
    // object.
    val state = rememberWebViewState(
        url = baseUrl,
        urlsToRedirect = redirectedUrls,
        managedNavUrls = managedNavUrls
    )
    // Reading through derivedStateOf means this composable recomposes only when the loading state
    // or the managed-nav flag actually changes.
    val loadingState by remember { derivedStateOf { state.loadingState } }
    val managedNavOnPage by remember { derivedStateOf { state.managedNavOnPage } }

    // Keyed on Unit, so the effect runs once per entry into composition. The collection is
    // launched in scope rather than in the effect's own coroutine, so it lasts as long as scope
    // does.
    LaunchedEffect(key1 = Unit) {
        state.interceptedUrlFlow
            .onEach { onRedirectUrlReceived(it) }
            .launchIn(scope)
    }

    // The title falls back to an empty string. The back button is hidden while the page manages
    // its own navigation, which is also when the web view captures back presses.
    Scaffold(
        modifier = modifier,
        topBar = {
            WebClientTopBar(
                modifier = Modifier.fillMaxWidth(),
                showTitle = !state.managedNavOnPage,
                title = title ?: "",
                titleTextColor = titleTextColor,
                topBarBackgroundColor = topBarBackgroundColor,
                loadingState = loadingState
            )
        },
        content = { paddingValues ->
            // Without injected JavaScript the page is shown right away; otherwise it stays hidden until loaded.
            val showPage = remember { mutableStateOf(javaScript == null) }
            val alpha: Float by remember { derivedStateOf { if (showPage.value) 1f else 0f } }
            val contentModifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .alpha(alpha)

            WebClientWebView(
                webViewState = state,
                modifier = contentModifier,
                captureBackPresses = managedNavOnPage,
                javaScriptToInject = javaScript,
                onWebkitPermissionCallback = onWebkitPermissionCallback,
                onGeolocationPermissionCallback = onGeolocationPermissionCallback,
                onPageFinished = {
                    showPage.value = true
                }
            )
        })
}
