/*
 * Supplies the homescreen's base URL and receives notice of user interaction.
 */
package com.ixlato.lib.homescreen

interface HomescreenProvider {
    fun getBaseUrl(): String

    fun onUserInteraction()
}
