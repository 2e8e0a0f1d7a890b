/*
 * Converts navigation values to their API strings and internal links into Uris.
 */
package com.ixlato.lib.common.action

import android.net.Uri

import java.util.Locale

internal const val INTERNAL_APP_LINK_SCHEME = "app"

fun CommonActionInternalAppLink.Navigation.toApi() = name.lowercase(Locale.ROOT)

val CommonActionInternalAppLink.linkUri: Uri?
    get() {
        if (link.isNullOrEmpty()) return null
        val cleanLink = link.removePrefix("/")
        return when {
            cleanLink.contains("://") -> Uri.parse(cleanLink)
            else -> Uri.parse("$INTERNAL_APP_LINK_SCHEME://$cleanLink")
        }
    }

/** Function forms of the link Uri, as the app's action handler calls them. */
@JvmName("linkUriOf")
fun CommonActionInternalAppLink.getLinkUri(): Uri? = linkUri

@JvmName("linkUriOf")
fun CommonActionProviderLogoutLink.getLinkUri(): Uri? = linkUri
