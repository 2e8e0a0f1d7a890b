/*
 * Defines analytics events for the schedule screen: each event carries its analytic name and
 * builds a Bundle, and the base class derives the Duet name and string payload from that Bundle.
 */
package com.ixlato.lib.providers.ui.schedule

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class ProviderScheduleAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    data class TapSubmitRequest(
        val id: String,
        val name: String?
    ) : ProviderScheduleAnalyticEvent("provider_request_submit_tap") {
        override val firebaseData: Bundle? get() {
            return Bundle().apply {
                putString("id", id)
                // A null name is still written under the "name" key.
                putString("name", name)
            }
        }
    }

    override val duetName: String get() = analyticName

    /**
     * Reuses getFirebaseData, so both trackers report the same fields.
     */
    override val duetData: String? get() = getStringifiedMap(firebaseData)
}
