/*
 * Supplies a base URL string to the message feature.
 */
package com.ixlato.lib.message

interface MessageProvider {

    val baseUrl: String
}
