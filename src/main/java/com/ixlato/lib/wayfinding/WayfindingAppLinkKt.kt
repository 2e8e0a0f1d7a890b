/*
 * Tells whether a URI is a wayfinding in-app link by an exact authority match.
 */
package com.ixlato.lib.wayfinding

import android.net.Uri

fun Uri.isWayfinding(): Boolean = authority == WayfindingAppLink.AUTHORITY
