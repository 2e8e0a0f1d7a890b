/*
 * Moshi model for one message's detail, mapping snake_case JSON keys to properties. Styled text
 * arrives as CommonText, while the id, title and body stay plain strings. Every field is nullable
 * and defaults to null, so missing keys decode as null.
 */
package com.ixlato.lib.message.api.responses

import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json

data class MessageDetailResponse(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "id") val id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "sender") val sender: CommonText? = null,
    @Json(name = "sent_date") val sentDate: CommonText? = null,
    @Json(name = "subject") val subject: CommonText? = null,
    @Json(name = "message") val message: String? = null
)
