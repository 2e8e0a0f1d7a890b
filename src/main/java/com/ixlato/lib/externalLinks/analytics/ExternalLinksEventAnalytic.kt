/*
 * Models tap events on external links screens as parcelable tracker events. Each subclass builds
 * its own Firebase bundle, and the Duet data string is derived from that same bundle through
 * getStringifiedMap, so both outputs carry the same keys.
 */
package com.ixlato.lib.externalLinks.analytics

import android.os.Bundle
import android.os.Parcelable

import androidx.core.os.bundleOf

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksListItem
import com.ixlato.lib.milton.getStringifiedMap

import kotlinx.parcelize.Parcelize

sealed class ExternalLinksEventAnalytic(private val analyticName: String) : DhTracker.Event(), Parcelable {

    override val duetName: String get() = analyticName
    override val duetData: String? get() = firebaseData.getStringifiedMap()

    /**
     * The event name embeds the type, so type news yields external_links_news_item_tap.
     */
    @Parcelize
    data class ExternalLinksItemTapped(
        private val item: ExternalLinksListItem,
        private val planId: String?,
        private val subCategory: String,
    ) : ExternalLinksEventAnalytic(analyticName = "external_links_${subCategory}_item_tap") {
        override val firebaseData: Bundle get() = bundleOf(
            "name" to item.name?.value,
            "parent_id" to planId,
            "id" to item.id
        )
    }

    @Parcelize
    data class ExternalLinksHeaderTapAction(
        private val id: String?,
        private val type: String,
        private val commonAction: CommonAction
    ) : ExternalLinksEventAnalytic(analyticName = "external_links_${type}_header_tap") {
        /**
         * Starts from the action's own analytics bundle and adds the id, so any id key already in
         * that bundle is overwritten.
         */
        override val firebaseData: Bundle get() = commonAction.analyticsBundle.apply {
            putString("id", id)
        }
    }
}
