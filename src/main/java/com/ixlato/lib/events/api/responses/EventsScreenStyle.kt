/*
 * Screen-level styling for the events list: background color, empty-search state, per-event style
 * and an optional title, all nullable, decoded by Moshi and Parcelable.
 */
package com.ixlato.lib.events.api.responses

import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class EventsScreenStyle(
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "search_empty_state")
    val searchEmptyState: CommonEmptyState? = null,
    @Json(name = "event_style")
    val eventStyle: EventItemStyle? = null,
    @Json(name = "title")
    val title: String? = null,
) : Parcelable
