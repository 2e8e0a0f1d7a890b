/*
 * Describes screen-view analytics as sealed subtypes that carry a name, optional duet data and a
 * string map of extra parameters. trackScreen adapts any of them into a DhTracker.Screen, whose
 * Firebase Bundle is built from that map.
 */
package com.ixlato.lib.events.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.events.ui.detail.EventsDetailParam
import com.ixlato.lib.milton.toBundle

/**
 * Analytics Convention:
 * Always prefix with the module name.
 *
 * mapPreBundle - map of additional, non-default parameters
 */
sealed class EventsViewAnalytic(
    val analyticName: String,
    val duetData: String? = null,
    val mapPreBundle: Map<String, String> = mapOf()
) {
    companion object {
        /**
         * Being inline with a reified T lets the caller name the screen type, while the returned
         * Screen still receives T::class.java.
         */
        inline fun <reified T> trackScreen(
            analyticEvent: EventsViewAnalytic
        ): DhTracker.Screen<T> {
            return object : DhTracker.Screen<T>(T::class.java) {
                override val duetName: String get() {
                    return analyticEvent.analyticName
                }

                override val duetData: String? get() {
                    return analyticEvent.duetData
                }

                override val firebaseData: Bundle? get() {
                    return analyticEvent.mapPreBundle.toBundle()
                }
            }
        }
    }

    /**
     * A missing name is reported as an empty string, so the parameter map holds only non-null
     * values.
     */
    data class DetailView(val params: EventsDetailParam) : EventsViewAnalytic(
        analyticName = "event_detail_view",
        mapPreBundle = mapOf(
            "id" to params.id,
            "name" to (params.name ?: "")
        )
    )

    object MainView : EventsViewAnalytic(
        analyticName = "event_main_view"
    )
}
