/*
 * Host-side contract that gives the library its server base URL and a user-interaction callback.
 */
package com.ixlato.lib.meditations

/*
 * Entity needed to communicate with the outside of the Meditations library
 */
interface MeditationsProvider {

    /*
     * A universal server api endpoint
     */
    val baseUrl: String

    fun onUserInteraction()
}
