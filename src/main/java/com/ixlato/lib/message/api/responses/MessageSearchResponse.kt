/*
 * Maps one page of message search results from JSON with Moshi, and lazily works out whether
 * paging has reached the last result.
 */
package com.ixlato.lib.message.api.responses

import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode

class MessageSearchResponse(
    @Json(name = "current_page") val currentPage: String? = null,
    @Json(name = "from") val from: String? = null,
    @Json(name = "to") val to: String? = null,
    @Json(name = "total") val total: String? = null,
    @Json(name = "data") val data: List<MessageSearchItemResponse>? = null
) {
    /**
     * A null or empty page counts as the end. Otherwise the end is reached only when "to" and
     * "total" are both present and equal as strings, such as "40" and "40".
     */
    val reachedTotal by lazy(LazyThreadSafetyMode.NONE) {
        if (data.isNullOrEmpty()) {
            return@lazy true
        }
        return@lazy to != null && total != null && to == total
    }
}
