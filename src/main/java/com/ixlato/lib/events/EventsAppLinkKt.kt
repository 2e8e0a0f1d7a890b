/*
 * Uri helpers that recognise events links and extract the event id (the last path segment, or
 * empty) and the name.
 */
@file:JvmName("EventsAppLinkKt")

package com.ixlato.lib.events

import android.net.Uri

fun Uri.isEvents() = authority == "events"

fun Uri.isEventDetail() = pathSegments.size == 2 && pathSegments.get(0) == "detail"

val Uri.eventId: String
    get() = pathSegments.lastOrNull() ?: ""

val Uri.eventName: String?
    get() = getQueryParameter("name")
