/*
 * Describes analytic events raised from the message list: taps, deletes, clearing the empty view
 * and filtered searches. Each event names itself through the constructor, and both data getters
 * come from the subclass's getFirebaseData Bundle.
 */
package com.ixlato.lib.message.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.paramvalue.FilterParamValue

sealed class MessageMainAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    override val duetName get() = analyticName

    /**
     * For the data classes here, getFirebaseData builds a fresh Bundle on each call, so this map
     * is rebuilt every time.
     */
    override val duetData get() = firebaseData.getStringifiedMap()

    /**
     * Event for when the user taps on a message from the main table
     */
    data class MainTap(val id: String?, val subject: String?) :
        MessageMainAnalyticEvent("message_main_tap") {
        override val firebaseData get() = Bundle().apply {
            putString("id", id)
            putString("subject", subject)
        }
    }

    /**
     * Event for when the user taps on a delete message from the main table
     */
    data class MainDelete(val id: String?, val subject: String?) :
        MessageMainAnalyticEvent("message_main_delete") {
        override val firebaseData get() = Bundle().apply {
            putString("id", id)
            putString("subject", subject)
        }
    }

    /**
     * Event for tapping clear on the empty view.
     */
    object MainEmptyClear : MessageMainAnalyticEvent("message_main_empty_clear_tap")

    /**
     * Event for when a user searches with filter params
     */
    data class Search(
        val params: Set<FilterParamValue>
    ) : MessageMainAnalyticEvent("message_main_search") {
        /**
         * Each filter becomes one string entry named by its key. If two filters share a key, the
         * one iterated last overwrites the earlier one, and an empty set yields an empty Bundle.
         */
        override val firebaseData get() = Bundle().apply {
            params.forEach {
                putString(
                    it.key, it.value.toString()
                )
            }
        }
    }
}
