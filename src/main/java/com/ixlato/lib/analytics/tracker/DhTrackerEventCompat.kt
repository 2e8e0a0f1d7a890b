/*
 * Builds an event from plain strings without a subclass. firebaseName is fixed to the event name
 * and there is no bundle, so the Adobe name and data follow those defaults. Java callers can omit
 * the trailing arguments.
 */
package com.ixlato.lib.analytics.tracker

import android.os.Bundle

data class DhTrackerEventCompat @JvmOverloads constructor(private val eventName: String,
                                private val eventData: String? = null,
                                private val profileId: String? = null) : DhTracker.Event() {

    override val duetName: String = eventName
    override val duetData: String? = eventData
    override val firebaseName: String = duetName
    override val firebaseData: Bundle? = null
    override val overrideProfileId: String? = profileId

}
