/*
 * Supplies the Gozio library with the API base URL, read from ApiProvider on each call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.gozio.GozioProvider

class GozioProviderImpl(
    private val apiProvider: ApiProvider
) : GozioProvider {
    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }
}
