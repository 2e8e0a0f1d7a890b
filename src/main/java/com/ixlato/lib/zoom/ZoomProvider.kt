/*
 * Declares the SDK key, secret and subdomain that an implementation must supply for Zoom use.
 */
package com.ixlato.lib.zoom

interface ZoomProvider {
    val sdkKey: String?
    val sdkSecret: String?
    val subdomain: String
}
