/*
 * Supplies the library screens' CommonTheme from the theme section of the remote configuration,
 * read on each access; with no such section the empty theme leaves the MDC theme as it is.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.milton.common.theme.CommonTheme
import com.ixlato.lib.milton.common.theme.CommonThemeProvider

class CommonThemeProviderImpl(
    private val eoneRemoteConfig: EoneRemoteConfig
) : CommonThemeProvider {
    override val theme: CommonTheme
        get() = eoneRemoteConfig.getRemoteConfig().theme ?: CommonTheme()
}
