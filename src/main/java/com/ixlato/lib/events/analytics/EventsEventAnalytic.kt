/*
 * Defines the user-action analytics events for the events module as a sealed hierarchy of
 * DhTracker.Event subclasses, each fixing its event name in the constructor. Subtypes that carry
 * data override getFirebaseData to build a Bundle. The shared getDuetData turns that same
 * firebaseData into a stringified map, so both outputs report the same parameters.
 */
package com.ixlato.lib.events.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.events.ui.main.EventItem
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue

sealed class EventsEventAnalytic(private val analyticName: String) : DhTracker.Event() {
    override val duetName: String get() = analyticName
    override val duetData: String? get() = firebaseData.getStringifiedMap()

    data class EventsSearch(
        private val query: Set<FilterParamValue>
    ) : EventsEventAnalytic("event_main_search") {
        override val firebaseData: Bundle get() =
            Bundle().apply {
                // Each filter becomes one Bundle entry: filters with a null key are skipped, and a
                // null value is sent as an empty string.
                query.forEach {
                    it.key?.let { key ->
                        putString(key, it.value?.toString() ?: "")
                    }
                }
            }
    }

    object EmptyClearTapped : EventsEventAnalytic("event_main_empty_clear_tap")

    data class MainItemTapped(private val item: EventItem) : EventsEventAnalytic("event_main_item_tap") {
        override val firebaseData: Bundle get() =
            Bundle().apply {
                putString("id", item.id)
                putString("name", item.name)
            }
    }

    data class DetailItemTapped(
        private val id: String,
        private val name: String,
        internal val action: CommonAction
    ) : EventsEventAnalytic("event_detail_tap") {
        override val firebaseData: Bundle get() = action.analyticsBundle.apply {
            putString("id", id)
            putString("name", name)
        }
    }
}
