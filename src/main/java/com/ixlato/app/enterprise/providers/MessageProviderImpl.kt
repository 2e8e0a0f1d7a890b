/*
 * Gives the messaging library the shared API provider's base URL, read again on every access.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.message.MessageProvider

class MessageProviderImpl(
    private val apiProvider: ApiProvider,
) : MessageProvider {
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
