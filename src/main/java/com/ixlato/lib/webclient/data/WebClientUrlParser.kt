/*
 * Turns a link URI into web client settings.
 */
package com.ixlato.lib.webclient.data

import android.net.Uri

interface WebClientUrlParser {
  fun parseUri(uri: Uri): WebClientUrlParams
}
