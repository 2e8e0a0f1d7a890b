/*
 * Defines the provider filter's clear and apply tap events; each reports its fixed analytic name
 * and its firebaseData, stringified by getStringifiedMap.
 */
package com.ixlato.lib.providers.ui.filter

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class ProviderFilterAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    object TapClearFilter : ProviderFilterAnalyticEvent("provider_filter_clear_tap")
    object TapApplyFilter : ProviderFilterAnalyticEvent("provider_filter_apply_tap")

    override val duetName: String get() = analyticName
    override val duetData: String? get() = getStringifiedMap(firebaseData)
}
