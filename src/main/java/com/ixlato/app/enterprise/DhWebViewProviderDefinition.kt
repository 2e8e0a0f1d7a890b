/*
 * Provides DhWebViewSingleton.Provider through WebViewProvider, which is given the application
 * context and the shared ApiProvider that other app providers also receive.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.WebViewProvider
import com.ixlato.lib.webview.DhWebViewSingleton
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DhWebViewProviderDefinition: Scope.(ParametersHolder) -> DhWebViewSingleton.Provider = {
    WebViewProvider(
        context = androidContext(),
        apiProvider = get()
    )
}
