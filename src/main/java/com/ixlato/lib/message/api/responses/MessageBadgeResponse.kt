/*
 * Holds the unread count, which arrives as a JSON string, and lazily parses it to an Int, giving
 * null for non-numeric text.
 */
package com.ixlato.lib.message.api.responses

import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode.NONE

data class MessageBadgeResponse(
    @Json(name = "unread_count")
    private val _unreadCount: String? = null
) {
    val unreadCount: Int? by lazy(NONE) {
        _unreadCount?.toIntOrNull()
    }
}
