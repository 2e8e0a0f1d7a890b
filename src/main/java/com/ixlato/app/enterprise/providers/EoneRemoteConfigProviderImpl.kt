/*
 * Supplies the remote config library with the API provider's base URL, read on each call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfigProvider

class EoneRemoteConfigProviderImpl(
  private val apiProvider: ApiProvider
) : EoneRemoteConfigProvider {
  override fun getBaseUrl(): String = apiProvider.baseUrl
}
