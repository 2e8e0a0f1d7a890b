/*
 * Exposes the API base URL to the valet library by delegating to ApiProvider.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.valet.ValetProvider

/**
 * The [ValetProviderImpl] class is used for providing the api base url for the valet library
 */
class ValetProviderImpl(val apiProvider: ApiProvider) : ValetProvider {

    /**
     * Read through on every access, so it tracks apiProvider.baseUrl.
     */
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
