/*
 * Builds the event name by appending the view suffix to the name taken from the params, so a name
 * of "faq" becomes "faq_view".
 */
package com.ixlato.lib.webclient

import com.ixlato.lib.analytics.tracker.DhTracker

/**
 * Analytic event with a custom name, sent when a webclient page is viewed
 */
data class WebClientViewedPageAnalytic(
    val analyticNameFromParams: String
) : DhTracker.Event() {
    companion object {
        private const val SUFFIX = "_view"
    }

    override val duetName: String get() {
        return analyticNameFromParams + SUFFIX
    }
}
