/*
 * Defines the analytics events raised by the provider specialty screen. Each subclass passes a
 * fixed event name to the sealed base, which reports it as duetName. The base also turns the
 * subclass's firebaseData bundle into the duetData string through getStringifiedMap.
 */
package com.ixlato.lib.providers.ui.specialty

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.providers.ui.shared.ProviderSearchItem

sealed class ProvidersSpecialtyAnalyticEvent constructor(internal val analyticName: String) : DhTracker.Event() {

    override val duetName: String get() = analyticName
    /**
     * Built again on every read, so it always matches what the subclass's firebaseData getter
     * returns at that moment.
     */
    override val duetData: String? get() = getStringifiedMap(this.firebaseData)

    data class Search(val searchQueries: Set<FilterParamValue>) : ProvidersSpecialtyAnalyticEvent("provider_specialty_search") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                searchQueries.forEach {
                    // Each filter's key becomes a bundle key, and a later filter with the same key
                    // overwrites an earlier one. A null value is stored as the text "null".
                    putString(it.key, "${it.value}")
                }
            }
    }

    object TapClearSearch : ProvidersSpecialtyAnalyticEvent("provider_specialty_clear_tap")

    data class TapItemSearch(val id: String, val name: String?) : ProvidersSpecialtyAnalyticEvent("provider_specialty_item_tap") {

        constructor(item: ProviderSearchItem) : this(item.id, item.name)

        override val firebaseData: Bundle? get() = Bundle().apply {
            putString("name", name)
            putString("id", id)
        }
    }

    data class TapActionInSearchItem(
        val action: CommonAction,
        val providerId: String?,
        val providerName: String?
    ) : ProvidersSpecialtyAnalyticEvent("provider_specialty_item_action_tap") {
        companion object {
            const val ACTION_ANALYTIC_NAME = "provider_specialty_item_action_tap"
        }

        override val firebaseData: Bundle?
            get() {
                // id and name are written into the bundle that the action returns, so they replace
                // any keys of the same name it already holds.
                val bundle = action.analyticsBundle
                bundle.apply {
                    putString("id", providerId)
                    putString("name", providerName)
                }
                return bundle
            }
    }

    data class TapBottomButton(val commonButton: CommonButton) : ProvidersSpecialtyAnalyticEvent("location_category_bottom_tap") {
        override val firebaseData: Bundle?
            get() = Bundle().apply {
                // Stores null under "button" when the button has no text.
                putString("button", commonButton.text?.value)
            }
    }
}
