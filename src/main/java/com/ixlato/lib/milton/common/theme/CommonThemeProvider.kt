/*
 * Hands out the app's CommonTheme (colours, buttons, cards) that CommonMdcTheme applies on top of
 * the MDC theme; the app binds its implementation in Koin.
 */
package com.ixlato.lib.milton.common.theme

interface CommonThemeProvider {
    val theme: CommonTheme
}
