/*
 * Checks whether a Uri's authority equals the webview authority; a Uri without an authority gives
 * false.
 */
@file:JvmName("WebClientAppLinkKt")

package com.ixlato.lib.webclient

import android.net.Uri

/**
 * Whether or not this link is a webclient link
 *
 * @see [WebClientAppLink.AUTHORITY]
 */
fun Uri.isWebClient(): Boolean {
    return this.authority == WebClientAppLink.AUTHORITY
}
