/*
 * Supplies the web client library with the API base URL and a top bar style built from the
 * homescreen toolbar colors.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.webclient.WebClientProvider
import com.ixlato.lib.webclient.data.WebClientTopBarStyle
import io.reactivex.Single

/**
 * [WebClientProviderImpl] used for getting data for the webClient lib
 *
 * @property apiProvider provides the consumer apis
 * @property homescreenRepository for getting the home screen data
 */
class WebClientProviderImpl(
    val apiProvider: ApiProvider,
    val homescreenRepository: HomescreenRepository
) : WebClientProvider {

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }

    override fun getTopBarStyle(): Single<WebClientTopBarStyle> {
        // Only the first emitted toolbar is used, and an empty stream ends in an error rather than
        // a default style.
        return homescreenRepository.homescreenToolbar
            .firstOrError()
            .map {
                // Background color goes first and text color second, matching the constructor's
                // parameter order.
                WebClientTopBarStyle(it.toolbar.backgroundColor, it.toolbar.textColor)
            }
    }
}
