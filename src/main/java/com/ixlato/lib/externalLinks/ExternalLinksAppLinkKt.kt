@file:JvmName("ExternalLinksAppLinkKt")

package com.ixlato.lib.externalLinks

import android.net.Uri

/** App Link Format: external_links/{external-links-type}/{external-links-id} */
fun Uri.isExternalLinks() = authority == "external_links"

// Only get most specific part
fun Uri.getExternalLinkId() = pathSegments.lastOrNull() ?: ""

// First part is the type
fun Uri.getExternalLinkType() = pathSegments[0]
