/*
 * Supplies the locations library with the API base URL, read from ApiProvider on each call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.locations.LocationsProvider

class LocationsProviderImpl(
    private val apiProvider: ApiProvider
) : LocationsProvider {

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }
}
