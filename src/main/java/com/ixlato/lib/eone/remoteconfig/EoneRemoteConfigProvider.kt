/*
 * Supplies the base URL string that consumers read through this interface.
 */
package com.ixlato.lib.eone.remoteconfig

interface EoneRemoteConfigProvider {

    fun getBaseUrl(): String
}
