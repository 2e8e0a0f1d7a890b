/*
 * Supplies the map widget library with the API base URL, read from ApiProvider on each call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.mapWidget.MapWidgetProvider

class MapWidgetProviderImpl(
    private val apiProvider: ApiProvider
) : MapWidgetProvider {
    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }
}
