/*
 * Defines the analytics events sent from a location category screen. Each subclass builds a
 * Firebase Bundle, and the shared Duet data is that Bundle turned into a string, so both channels
 * carry the same keys. The event name comes from the constructor argument.
 */
package com.ixlato.lib.locations.ui.category

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.locations.ui.common.LocationItem
import com.ixlato.lib.locations.ui.common.LocationSearchItem
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.paramvalue.FilterParamValue

sealed class LocationsCategoryAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    override val duetName get(): String = analyticName

    /**
     * Calls getFirebaseData on every use, so subclasses that build a new Bundle produce a fresh
     * one each time.
     */
    override val duetData get(): String? = firebaseData.getStringifiedMap()

    /**
     * Triggered when locations of a category are searched.
     * @param searchQueries the filter params used for the search
     */
    data class Search(val searchQueries: Set<FilterParamValue>) :
        LocationsCategoryAnalyticEvent("location_category_searched") {

        override val firebaseData get() =
            Bundle().apply {
                // Keys come from the filters themselves; if two filters share a key, the one
                // iterated last wins.
                searchQueries.forEach { putString(it.key, it.value.toString()) }
            }
    }

    /**
     * triggered when the user taps on a location in the search results.
     */
    data class TapDetail(val id: String?, val name: String?) :
        LocationsCategoryAnalyticEvent("location_category_detail_tap") {

        /**
         * Both secondary constructors copy only the id and name, so taps on search items and on
         * location items report the same fields.
         */
        constructor(item: LocationSearchItem) : this(item.id, item.name)
        constructor(item: LocationItem) : this(item.id, item.name)

        override val firebaseData get() =
            Bundle().apply {
                putString("id", id)
                putString("name", name)
            }
    }

    /**
     * Triggered when the user taps an action of a location in the search results.
     * */
    data class TapActionInSearchItem(
        val action: CommonAction,
        val locationId: String?,
        val locationName: String?
    ) : LocationsCategoryAnalyticEvent("location_category_detail_action_tap") {
        /**
         * Adds the id and name on top of the action's own analyticsBundle, so these keys override
         * any with the same names that the action set.
         */
        override val firebaseData get(): Bundle =
            action.analyticsBundle.apply {
                putString("id", locationId)
                putString("name", locationName)
            }
    }

    /**
     * Triggered when the user taps the bottom button.
     * */
    data class TapBottomButton(
        val commonButton: CommonButton
    ) : LocationsCategoryAnalyticEvent("location_category_bottom_tap") {
        override val firebaseData get(): Bundle =
            Bundle().apply {
                // Reports the button's text value, or null when the button has no text.
                putString("button", commonButton.text?.value)
            }
    }

    /**
     * Triggered when user clicks on Clear Search button
     * */
    object TapClearSearch : LocationsCategoryAnalyticEvent("location_category_empty_clear_tap")
}
