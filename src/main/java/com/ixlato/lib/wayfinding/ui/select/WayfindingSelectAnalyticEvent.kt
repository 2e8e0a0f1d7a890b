/*
 * Defines the analytics events for wayfinding selection. Each subclass fixes an event name and
 * builds a Bundle of parameters. The base class reports that name as duetName and the Bundle,
 * flattened by getStringifiedMap, as duetData, so both channels carry the same fields.
 */
package com.ixlato.lib.wayfinding.ui.select

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue

sealed class WayfindingSelectAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    override val duetName: String
        get() = analyticName

    /**
     * firebaseData is a getter that builds a new Bundle on every access, so each read of duetData
     * rebuilds it.
     */
    override val duetData: String?
        get() = firebaseData.getStringifiedMap()

    data class TapFrequent(val name: String, val id: String) :
        WayfindingSelectAnalyticEvent("wayfinding_select_frequent_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("name", name)
                putString("id", id)
            }
    }

    data class CategorySearch(
        val searchQueries: Set<FilterParamValue>
    ) : WayfindingSelectAnalyticEvent("wayfinding_select_category_search") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                // Each filter's key becomes a Bundle key, so when two filters share a key the
                // later one in the set's order overwrites the earlier one. An empty set gives an
                // empty Bundle.
                for (query in searchQueries) {
                    putString(query.key, query.value.toString())
                }
            }
    }

    data class TapPoint(val name: String, val id: String) :
        WayfindingSelectAnalyticEvent("wayfinding_select_point_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("name", name)
                putString("id", id)
            }
    }

    data class TapCategory(val name: String, val id: String) :
        WayfindingSelectAnalyticEvent("wayfinding_select_category_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("name", name)
                putString("id", id)
            }
    }
}
