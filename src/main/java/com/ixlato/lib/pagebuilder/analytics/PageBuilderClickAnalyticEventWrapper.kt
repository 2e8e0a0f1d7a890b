/*
 * Wraps an item's own event. It keeps that event's name and data, frames the name with the page
 * prefix and action postfix, and adds the page's params.
 */
package com.ixlato.lib.pagebuilder.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage

data class PageBuilderClickAnalyticEventWrapper(
    val page: PageBuilderPage,
    val event: DhTracker.Event,
    val action: CommonAction
) : DhTracker.Event() {
    override val duetName: String
        get() = (page.analyticNamePrefix?.takeIf { it != "" }?.let{"${it}_"} ?: "") +
                event.duetName +
                (action.analyticPostfix?.takeIf { it != "" }?.let{"_${it}"} ?: "")

    override val firebaseData: Bundle
        get() {
            // A null inner bundle falls back to an empty one, so page params are still sent. Page
            // keys replace inner keys with the same name.
            val payload: Bundle = event.firebaseData ?: Bundle()

            page.analyticAdditionalParams?.forEach { (key, value) ->
                payload.putString(key, value)
            }

            return payload
        }

    override val duetData: String?
        get() = firebaseData.getStringifiedMap()
}
