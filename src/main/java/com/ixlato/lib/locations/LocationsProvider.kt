/*
 * Exposes a base URL string to its implementers' users.
 */
package com.ixlato.lib.locations

interface LocationsProvider {
	fun getBaseUrl(): String
}
