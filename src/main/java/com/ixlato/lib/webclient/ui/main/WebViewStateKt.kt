/*
 * Supplies a remembered WebViewState to composables, and the regex factory used for its URL
 * patterns.
 */
@file:JvmName("WebViewStateKt")

package com.ixlato.lib.webclient.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberWebViewState(
    url: String,
    urlsToRedirect: List<String>,
    managedNavUrls: List<String>
): WebViewState {
    return remember(url, urlsToRedirect, managedNavUrls) {
        WebViewState(url, urlsToRedirect, managedNavUrls)
    }
}

/**
 * Patterns ignore case and let a dot match line breaks; an invalid pattern throws when its list is
 * first used.
 */
internal fun createRegex(regexPattern: String): Regex {
    return Regex(
        pattern = regexPattern,
        options = setOf(
            RegexOption.DOT_MATCHES_ALL,
            RegexOption.IGNORE_CASE
        ),
    )
}
