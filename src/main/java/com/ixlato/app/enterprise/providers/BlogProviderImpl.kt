/*
 * Gives the blog library the API provider's base URL, read again on every access.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.blog.BlogProvider

class BlogProviderImpl(private val apiProvider: ApiProvider) : BlogProvider {
  override val baseUrl: String get() = apiProvider.baseUrl
}
