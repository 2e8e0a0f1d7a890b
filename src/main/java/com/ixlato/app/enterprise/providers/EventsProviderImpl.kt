/*
 * Supplies the events library with the API base URL, read from ApiProvider on each call rather
 * than cached.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.events.EventsProvider

class EventsProviderImpl(
    private val apiProvider: ApiProvider
) : EventsProvider {

    override val baseUrl: String
        get() = apiProvider.baseUrl
}
