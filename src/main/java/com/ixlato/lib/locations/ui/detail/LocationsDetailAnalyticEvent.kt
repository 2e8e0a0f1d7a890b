/*
 * Defines analytics events for the location detail screen, each reporting a fixed event name plus
 * data to the tracker. TapAction builds its data from the action's analytics bundle, with id and
 * name added.
 */
package com.ixlato.lib.locations.ui.detail

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

sealed class LocationsDetailAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    data class TapAction(val id: String, val name: String,
                         val commonAction: CommonAction) : LocationsDetailAnalyticEvent("location_detail_tap") {
        override val firebaseData: Bundle?
            get() = commonAction.analyticsBundle.apply {
                putString("id", id)
                putString("name", name)
            }
    }

    override val duetName: String
        get() = analyticName
    override val duetData: String?
        get() = firebaseData.getStringifiedMap()
}
