/*
 * Declares a single base URL that implementations must supply.
 */
package com.ixlato.lib.gozio

interface GozioProvider {
    fun getBaseUrl(): String
}
