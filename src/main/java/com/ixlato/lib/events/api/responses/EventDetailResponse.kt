/*
 * Decoded event-detail payload holding an event, its list items and a background color, with the
 * items exposed free of nulls.
 */
package com.ixlato.lib.events.api.responses

import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json

class EventDetailResponse(
    @Json(name = "event") val event: EventApiItem? = null,
    @Json(name = "items") private val _items: List<CommonListItem?>? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
) {
    /**
     * Computed once on first read without locking; a missing list gives an empty one.
     */
    val items: List<CommonListItem> by lazy(LazyThreadSafetyMode.NONE) {
        _items?.filterNotNull() ?: emptyList()
    }
}
