/*
 * Defines analytics events for the provider detail screen. Each event reports its fixed name as
 * duetName and its firebaseData bundle, flattened to a string, as duetData.
 */
package com.ixlato.lib.providers.ui.detail

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

sealed class ProvidersDetailAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    override val duetName: String
        get() = analyticName

    override val duetData: String?
        get() = firebaseData.getStringifiedMap()

    data class TapAction(val id: String, val name: String, val commonAction: CommonAction): ProvidersDetailAnalyticEvent("provider_detail_tap") {
        override val firebaseData: Bundle?
            get() = commonAction.analyticsBundle.apply {
                // id and name are put after the action's own entries, so they replace any keys of
                // the same name in that bundle.
                putString("id", id)
                putString("name", name)
            }
    }
}
