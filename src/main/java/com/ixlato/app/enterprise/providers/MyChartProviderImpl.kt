/*
 * Gives the MyChart library the shared API provider's base URL, read again on every access.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.mychart.MyChartProvider

class MyChartProviderImpl(
    private val apiProvider: ApiProvider,
) : MyChartProvider {
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
