/*
 * Names each locations screen for analytics. Main and category views send no data, while the
 * detail view sends its location id and name, using an empty string when the name is null.
 * trackLocationScreen starts screen tracking for a fragment by reporting such a screen's name and
 * data through a DhTracker, which defaults to the shared singleton.
 */
package com.ixlato.lib.locations.ui

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.locations.ui.detail.LocationDetailParams
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle

sealed class LocationsAnalyticScreens(
    val analyticName: String,
    val analyticDataAsMap: Map<String, String> = mapOf()
) {
    object MainView : LocationsAnalyticScreens("location_main_view")

    object CategoryView : LocationsAnalyticScreens("location_category_view")

    data class DetailView(
        val params: LocationDetailParams
    ): LocationsAnalyticScreens(
        "location_detail_view",
        mapOf(
            "id" to params.id,
            "name" to (params.name ?: "")
        )
    )
}

/**
 * The function is inline with a reified type so that Frag::class.java can name the concrete
 * fragment class in the Screen.
 */
inline fun <reified Frag : DhBaseFragment> Frag.trackLocationScreen(
    analyticScreen: LocationsAnalyticScreens,
    dhTracker: DhTracker = DhTrackerSingleton
) {
    // Name and data are resolved once, when tracking starts
    val analyticName = analyticScreen.analyticName
    val analyticBundle = analyticScreen.analyticDataAsMap.toBundle()
    dhTracker.startTrackingScreen(
        requireActivity(),
        object : DhTracker.Screen<Frag>(Frag::class.java) {
            override val duetName get() =  analyticName

            // Both data getters read the one Bundle built above, so Duet and Firebase report
            // identical values.
            override val duetData get(): String? =  analyticBundle.getStringifiedMap()

            override val firebaseData get(): Bundle? = analyticBundle
        }
    )
}
