/*
 * Gives the providers library its base URL, read from the ApiProvider on every access.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.providers.ProvidersProvider

class ProvidersProviderImpl(
    private val apiProvider: ApiProvider,
) : ProvidersProvider {
    override fun getBaseUrl(): String = apiProvider.baseUrl
}
