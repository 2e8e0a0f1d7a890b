/*
 * Defines the refer-form tracking events as singleton subclasses of a sealed DhTracker event, each
 * reporting its own fixed event name.
 */
package com.ixlato.lib.referralWidget.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

/**
 * This class contains analytic data events from the refer form.
 */
sealed class ReferFormAnalyticEvent(private val analyticName: String) : DhTracker.Event() {

    /**
     * Data comes from the inherited firebaseData map passed through getStringifiedMap.
     */
    override val duetName: String get() = analyticName
    override val duetData: String? get() = getStringifiedMap(firebaseData)

    /**
     * Indicates that refer form has been shown
     */
    object ReferFormViewed : ReferFormAnalyticEvent("refer_form_view")

    /**
     * Indicates that refer form has been submitted
     */
    object ReferFormSubmit : ReferFormAnalyticEvent("refer_form_submit")
}
