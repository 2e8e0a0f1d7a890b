/*
 * Defines the analytic events raised from the providers main screen, each carrying a fixed event
 * name and a Bundle of parameters. Every subtype passes its name to the sealed base, which reports
 * it as the Duet name, and builds its parameters in getFirebaseData. The Duet data is that same
 * Bundle turned into a string map, so it always mirrors the Firebase parameters.
 */
package com.ixlato.lib.providers.ui.main

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryItem
import com.ixlato.lib.providers.ui.shared.ProviderSearchItem

sealed class ProvidersMainAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    data class Search(val searchQueries: Set<FilterParamValue>) :
        ProvidersMainAnalyticEvent("provider_main_search") {

        /**
         * Each filter value becomes a string entry under its own key. A null value is stored as
         * the text "null", and when two values share a key, the one iterated last wins.
         */
        override val firebaseData: Bundle? get() = searchQueries
            .fold(initial = Bundle(), operation = { bundle, filterParamValue ->
                bundle.putString(filterParamValue.key, "${filterParamValue.value}")
                bundle
            })
    }

    data class TapActionInSearchItem(
        val action: CommonAction,
        val providerName: String?,
        val providerId: String?,
    ) : ProvidersMainAnalyticEvent(ACTION_ANALYTIC_NAME) {

        companion object {
            const val ACTION_ANALYTIC_NAME = "provider_main_search_item_action_tap"
        }

        /**
         * Starts from the action's own bundle, so any name or id key already in it is replaced by
         * the provider's values.
         */
        override val firebaseData: Bundle? get() = action.analyticsBundle.apply {
            putString("name", providerName)
            putString("id", providerId)
        }
    }

    data class TapBottomButton(val commonButton: CommonButton) :
        ProvidersMainAnalyticEvent("provider_main_bottom_tap") {

        override val firebaseData: Bundle? get() {
            return Bundle().apply {
                // A button without text records a null value under "button".
                putString("button", commonButton.text?.value)
            }
        }
    }

    data class TapItemHistory(val historyItem: ProviderSearchHistoryItem) :
        ProvidersMainAnalyticEvent("provider_main_history_item_tap") {

        override val firebaseData: Bundle? get() {
            // Falls back to the shared empty Bundle when the history item has no analytic bundle.
            return historyItem.analyticBundle ?: Bundle.EMPTY
        }
    }

    data class TapItemSearch(val id: String, val name: String?) :
        ProvidersMainAnalyticEvent("provider_main_search_item_tap") {

        /**
         * Lets callers build the event straight from a search result item.
         */
        constructor(item: ProviderSearchItem) : this(item.id, item.name)

        override val firebaseData: Bundle? get() {
            return Bundle().apply {
                putString("name", name)
                putString("id", id)
            }
        }
    }

    data class TapItemSpecialty(val id: String?, val name: String?) :
        ProvidersMainAnalyticEvent("provider_main_specialty_item_tap") {

        override val firebaseData: Bundle? get() {
            return Bundle().apply {
                putString("name", name)
                putString("id", id)
            }
        }
    }

    object TapClearSearch :
        ProvidersMainAnalyticEvent("provider_main_empty_clear_tap")

    object TapHeaderHistory :
        ProvidersMainAnalyticEvent("provider_main_history_header_tap")

    object TapHeaderSpecialty :
        ProvidersMainAnalyticEvent("provider_main_specialty_header_tap")

    override val duetName: String get() = analyticName

    override val duetData: String? get() = firebaseData.getStringifiedMap()
}
