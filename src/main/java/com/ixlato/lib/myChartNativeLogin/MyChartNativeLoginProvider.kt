/*
 * Defines one read-only base URL that implementations must supply.
 */
package com.ixlato.lib.myChartNativeLogin

interface MyChartNativeLoginProvider {
    val baseUrl: String
}
