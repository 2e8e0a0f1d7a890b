/*
 * Maps one message search hit from JSON with Moshi. Every field is nullable and defaults to null,
 * so missing keys still parse, and the read state is derived lazily from a loosely typed raw
 * value.
 */
package com.ixlato.lib.message.api.responses

import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode

data class MessageSearchItemResponse(
    @Json(name = "sender") val sender: String? = null,
    @Json(name = "id") val id: String? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "unread") private val _unread: Any? = null,
    @Json(name = "snippet") val snippet: String? = null,
    @Json(name = "date") val date: String? = null
) {
    // The raw "unread" value may not be a boolean; anything else counts as read.
    val isUnread by lazy(LazyThreadSafetyMode.NONE) { _unread as? Boolean ?: false}
}
