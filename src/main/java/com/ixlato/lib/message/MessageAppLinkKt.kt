/*
 * Uri extensions that read message links: the authority check, the detail-path check, the id and
 * the name query parameter.
 */
@file:JvmName("MessageAppLinkKt")

package com.ixlato.lib.message

import android.net.Uri

val Uri.isMessage: Boolean
    get() = this.authority == MessageAppLink.AUTHORITY

val Uri.isMessageDetail: Boolean
    get() = when (this.pathSegments.size) {

        // Only a two-segment path such as detail/42 counts as a detail link.
        2 -> pathSegments[0] == MessageAppLink.DETAIL
        else -> false
    }

/**
 * Empty when the path has no segments.
 */
val Uri.messageId: String
    get() = pathSegments.lastOrNull() ?: ""

val Uri.messageName: String?
    get() = getQueryParameter(MessageAppLink.NAME_PARAM)
