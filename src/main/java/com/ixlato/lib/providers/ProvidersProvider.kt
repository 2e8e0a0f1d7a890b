/*
 * Lets the providers code obtain a base URL string from whoever implements it.
 */
package com.ixlato.lib.providers

interface ProvidersProvider {
    fun getBaseUrl(): String
}
