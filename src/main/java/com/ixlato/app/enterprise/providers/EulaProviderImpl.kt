/*
 * Supplies the EULA library with the API base URL, read from ApiProvider on every call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.eula.EulaProvider

class EulaProviderImpl(
    private val apiProvider: ApiProvider
) : EulaProvider {

    override val baseUrl: String
        get() = apiProvider.baseUrl
}
