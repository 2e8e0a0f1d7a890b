/*
 * Forwards screen and tap analytics to a DhTracker. lastScreenName records the active screen, so
 * only one screen is tracked at a time, and stopTrackingScreen must run before trackScreen can
 * start another.
 */
package com.ixlato.lib.pagebuilder.analytics

import android.app.Activity
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import timber.log.Timber

class PageBuilderAnalyticTrackerImpl(
    private val analyticsTracker: DhTracker
): PageBuilderAnalyticTracker {
    private var lastScreenName: String? = null

    override fun <T> trackScreen(activity: Activity, screen: DhTracker.Screen<T>) {
        // Any call made while a screen is active is dropped. It logs only when the same name
        // repeats, and a different name is ignored without a log.
        if (lastScreenName == null) {
            lastScreenName = screen.duetName

            analyticsTracker.startTrackingScreen(activity, screen)
        } else if (screen.duetName == lastScreenName){
            Timber.e("Need to call stopTrackingScreen")
        }
    }

    override fun stopTrackingScreen() {
        analyticsTracker.stopTrackingScreen()
        // Clearing the name lets the next trackScreen start tracking.
        lastScreenName = null
    }

    override fun sendEvent(
        action: CommonAction,
        item: PageProperty,
        page: PageBuilderPage,
        analytic: DhTracker.Event?
    ) {
        // Without an item analytic a generic tap event is built. Otherwise the item's event is
        // wrapped, so the page prefix and action postfix frame its name.
        val event = if (analytic == null) {
            PageBuilderClickAnalyticEvent(
                page = page,
                action = action
            )
        } else {
            PageBuilderClickAnalyticEventWrapper(page, analytic, action)
        }

        analyticsTracker.sendEvent(event)
    }
}
