/*
 * Defines the analytics events raised by the locations main screen, each with a fixed event name
 * and a Firebase bundle built from its payload. The Duet name is the event name, and the Duet data
 * is the stringified form of the same Firebase bundle, so one source feeds both outputs. Events
 * tied to a CommonAction start from its analytics bundle and add the location id and name.
 */
package com.ixlato.lib.locations.ui.main

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.locations.ui.common.LocationCategoryItem
import com.ixlato.lib.locations.ui.common.LocationCommonActionItem
import com.ixlato.lib.locations.ui.common.LocationItem
import com.ixlato.lib.locations.ui.common.LocationSearchItem
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue

sealed class LocationsMainAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    object TapClearSearch : LocationsMainAnalyticEvent("location_main_empty_clear_tap")

    data class Search(val searchQueries: Set<FilterParamValue>) :
        LocationsMainAnalyticEvent("location_main_search") {
        override val firebaseData get(): Bundle {
            val bundle = Bundle()
            // Each filter becomes one string entry under its own key, so a repeated key keeps only
            // the last value, and an empty set gives an empty bundle.
            searchQueries.forEach {
                bundle.putString(
                    it.key,
                    it.value.toString()
                )
            }
            return bundle
        }
    }

    data class TapItemLocation(val id: String?, val name: String?) :
        LocationsMainAnalyticEvent("location_main_detail_tap") {
        /**
         * The secondary constructors copy id and name from a search result or a list item, so
         * callers can pass the item directly.
         */
        constructor(item: LocationSearchItem) : this(item.id, item.name)

        constructor(item: LocationItem) : this(item.id, item.name)

        override val firebaseData get(): Bundle = Bundle().apply {
            putString("id", id)
            putString("name", name)
        }
    }

    data class TapItemCategory(val id: String?, val name: String?) :
        LocationsMainAnalyticEvent("location_main_category_tap") {
        constructor(item: LocationCategoryItem) : this(item.id, item.name)

        override val firebaseData get(): Bundle = Bundle().apply {
            putString("id", id)
            putString("name", name)
        }
    }

    data class TapItemAction(
        val id: String?,
        val name: String?,
        val commonAction: CommonAction?
    ) : LocationsMainAnalyticEvent("location_main_action_tap") {
        constructor(item: LocationCommonActionItem, action: CommonAction) : this(
            item.id,
            item.name,
            action
        )

        // Bundle.EMPTY is immutable, so a fresh bundle is needed when there is no action bundle
        override val firebaseData get(): Bundle =
            (commonAction?.analyticsBundle ?: Bundle()).apply {
                // The id and name keys replace any entries of the same name that came from the
                // action bundle.
                putString("id", id)
                putString("name", name)
            }
    }

    data class TapActionInSearchItem(
        val action: CommonAction,
        val locationId: String?,
        val locationName: String?
    ) :
        LocationsMainAnalyticEvent(DETAIL_ACTION_ANALYTIC_NAME) {
        override val firebaseData get(): Bundle =
            action.analyticsBundle.apply {
                putString("id", locationId)
                putString("name", locationName)
            }

        companion object {
            /**
             * Kept as a compile-time constant so it can be referenced without an instance.
             */
            const val DETAIL_ACTION_ANALYTIC_NAME = "location_main_detail_action_tap"
        }
    }

    data class TapBottomButton(val commonButton: CommonButton) :
        LocationsMainAnalyticEvent("location_main_bottom_tap") {
        override val firebaseData get(): Bundle = Bundle().apply {
            // A button with null text puts a null value under the button key.
            putString("button", commonButton.text?.value)
        }
    }

    override val duetName get(): String = analyticName
    /**
     * Both outputs come from getFirebaseData, so a subclass only overrides that one method to set
     * its Duet data too.
     */
    override val duetData get(): String? = firebaseData.getStringifiedMap()
}
