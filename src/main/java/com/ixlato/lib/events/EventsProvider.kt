/*
 * Supplies the base URL that buildApiService passes to Retrofit for the events API.
 */
package com.ixlato.lib.events

interface EventsProvider {
    val baseUrl: String
}
