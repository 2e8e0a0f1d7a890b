/*
 * Maps a decoded event to the UI's EventItem, attaching the given style.
 */
package com.ixlato.lib.events.api.responses

import com.ixlato.lib.events.ui.main.EventItem

fun EventApiItem.toDisplay(style: EventItemStyle): EventItem {
    // Each null field becomes an empty string, so EventItem never receives null text.
    return EventItem(
        id = id.orEmpty(),
        location = location.orEmpty(),
        name = name.orEmpty(),
        dateTime = dateTime.orEmpty(),
        description = description.orEmpty(),
        status = status.orEmpty(),
        style = style
    )
}
