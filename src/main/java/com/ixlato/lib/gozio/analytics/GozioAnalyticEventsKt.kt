/*
 * Extension functions on the tracker that pick the outdoor or indoor variant of an event from the
 * current map view type and send it. For GozioViewType.Uninitialized nothing is sent. JvmName
 * fixes the class name Java callers use for these top-level functions.
 */
@file:JvmName("GozioAnalyticEventsKt")

package com.ixlato.lib.gozio.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.ui.main.GozioViewType

fun DhTracker.tapCenterOnMeIcon(currentViewType: GozioViewType) {
    when (currentViewType) {
        GozioViewType.Outdoor -> {
            sendEvent(GozioAnalyticEvents.TapOutdoorCenterOnMeIcon)
        }
        GozioViewType.Indoor -> {
            sendEvent(GozioAnalyticEvents.TapIndoorCenterOnMeIcon)
        }
        // No event exists for an uninitialized view, so the tap goes unrecorded.
        GozioViewType.Uninitialized -> {}
    }
}

/**
 * placeId defaults to null, which the event records as -1.
 */
fun DhTracker.clickActionItemOnDetailView(currentViewType: GozioViewType, placeId: Int? = null, name: String, action: CommonAction) {
    when (currentViewType) {
        GozioViewType.Outdoor -> {
            sendEvent(GozioAnalyticEvents.ClickActionItemOnOutdoorDetailView(placeId, name, action))
        }
        GozioViewType.Indoor -> {
            sendEvent(GozioAnalyticEvents.ClickActionItemOnIndoorDetailView(placeId, name, action))
        }
        GozioViewType.Uninitialized -> {}
    }
}

fun DhTracker.launchWayfinding(currentViewType: GozioViewType, action: GozioActions.LaunchWayfinding, name: String) {
    when (currentViewType) {
        GozioViewType.Outdoor -> {
            // The event's id comes from the POI id of the wayfinding end point carried by the
            // action.
            sendEvent(GozioAnalyticEvents.LaunchWayfindingFromOutdoorMap(action.paramsWayfindingEnd.poiId, name))
        }
        GozioViewType.Indoor -> {
            sendEvent(GozioAnalyticEvents.LaunchWayfindingFromIndoorMap(action.paramsWayfindingEnd.poiId, name))
        }
        GozioViewType.Uninitialized -> {}
    }
}
