/*
 * Identifies the event to show, and Parcelize lets it go in a Bundle.
 */
package com.ixlato.lib.events.ui.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EventsDetailParam(val id: String, val name: String?): Parcelable
