/*
 * Defines the analytics events for the specialties main screen. Each subtype fixes its event name
 * through the constructor and, where it carries data, builds a Bundle in getFirebaseData. The
 * shared base turns that same Bundle into a string map for getDuetData, so both trackers get one
 * payload from a single override.
 */
package com.ixlato.lib.specialties.ui.main

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue

@Suppress("NAME_SHADOWING")
sealed class SpecialtiesMainAnalyticEvents(internal val analyticName: String) : DhTracker.Event() {

    override val duetName get() = analyticName

    /**
     * Derived from getFirebaseData, so subclasses override only the Bundle and the string-map data
     * follows from it.
     */
    override val duetData get() = firebaseData.getStringifiedMap()

    object SpecialtyItem : SpecialtiesMainAnalyticEvents("specialty_main_tap")

    data class FeaturedSpecialtyTap(val id: String?, val name: String?) :
            SpecialtiesMainAnalyticEvents("specialty_main_featured_tap") {

        override val firebaseData get() = Bundle().apply {
            putString("id", id)
            putString("name", name)
        }

    }

    data class Search(val searchQueries: Set<FilterParamValue>) :
            SpecialtiesMainAnalyticEvents("specialty_main_search") {

        override val firebaseData get() = Bundle().apply {
            // Each filter becomes one Bundle entry under its own key; putString replaces an
            // existing key, so of two filters sharing a key only the last one iterated is kept.
            searchQueries.forEach { putString(it.key, it.value.toString()) }
        }
    }

    data class FeaturedHeaderTap(val action: CommonAction) :
            SpecialtiesMainAnalyticEvents("specialty_main_header_tap") {

        override val firebaseData get() = action.analyticsBundle
    }

}
