/*
 * Supplies the base URL that the valet Retrofit service is built against.
 */
package com.ixlato.lib.valet

interface ValetProvider {
    val baseUrl: String
}
