/*
 * Gives EULA consumers the base URL string they need.
 */
package com.ixlato.lib.eula

interface EulaProvider {
    val baseUrl: String
}
