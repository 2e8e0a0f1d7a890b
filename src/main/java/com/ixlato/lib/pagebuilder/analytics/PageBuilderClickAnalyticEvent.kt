/*
 * Builds the default tap event for a page item that has no analytic of its own. Its name and data
 * come from the page and the action.
 */
package com.ixlato.lib.pagebuilder.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage

data class PageBuilderClickAnalyticEvent(
    private val page: PageBuilderPage,
    private val action: CommonAction
) : DhTracker.Event() {
    override val duetName: String
        get() = buildString {
            // A null or empty part is left out with its underscore. Prefix "home" and postfix
            // "login" give "home_tap_login", and both null give "tap".
            append(page.analyticNamePrefix?.takeIf { it != "" }?.let{"${it}_"} ?: "")

            append("tap")

            append(action.analyticPostfix?.takeIf { it != "" }?.let{"_${it}"} ?: "")
        }

    override val firebaseData: Bundle
        get() {
            // Page params are added to the bundle from action.analyticsBundle, and a page key
            // replaces an action key with the same name.
            val payload = action.analyticsBundle

            page.analyticAdditionalParams?.forEach { (key, value) ->
                payload.putString(key, value)
            }

            return payload
        }

    override val duetData: String?
        get() = firebaseData.getStringifiedMap()
}
