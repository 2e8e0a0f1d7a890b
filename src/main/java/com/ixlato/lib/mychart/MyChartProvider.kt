/*
 * Exposes the base URL that the MyChart API service is built against.
 */
package com.ixlato.lib.mychart

interface MyChartProvider {
    val baseUrl: String
}
