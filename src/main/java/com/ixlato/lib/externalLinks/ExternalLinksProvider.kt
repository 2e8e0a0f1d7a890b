/*
 * Supplies the base URL that buildApiService hands to Retrofit.
 */
package com.ixlato.lib.externalLinks

interface ExternalLinksProvider {

    val baseUrl: String
}
