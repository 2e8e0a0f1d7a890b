/*
 * Resolves the events screen title from the style, then the caller, then a default string
 * resource, in that order.
 */
package com.ixlato.lib.events.api.responses

import android.content.Context
import com.ixlato.lib.events.R

fun EventsScreenStyle.getTitle(
    context: Context,
    passedInTitle: String?,
): String {
    // An empty style title still wins, since only null falls through.
    return title ?: if (passedInTitle == null) context.getString(R.string.events_default_title) else passedInTitle
}
