/*
 * Sets out the page-builder analytics contract: trackScreen starts a screen, stopTrackingScreen
 * ends it before the next one starts, and sendEvent reports taps on page items.
 */
package com.ixlato.lib.pagebuilder.analytics

import android.app.Activity
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage

interface PageBuilderAnalyticTracker {
    fun <T> trackScreen(activity: Activity, screen: DhTracker.Screen<T>)

    /**
     * Wraps the page in a PageBuilderViewAnalytic, so the screen name comes from the page's
     * prefix.
     */
    fun trackPage(activity: Activity, page: PageBuilderPage) {
        this.trackScreen(activity, PageBuilderViewAnalytic(page))
    }

    fun stopTrackingScreen()
    fun sendEvent(
        action: CommonAction,
        item: PageProperty,
        page: PageBuilderPage,
        analytic: DhTracker.Event?
    )
}
