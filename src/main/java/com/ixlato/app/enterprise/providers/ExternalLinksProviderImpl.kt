/*
 * Supplies the external links library with the API base URL, read from ApiProvider on each call
 * rather than cached.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.externalLinks.ExternalLinksProvider

class ExternalLinksProviderImpl(
    private val apiProvider: ApiProvider
) : ExternalLinksProvider {
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
