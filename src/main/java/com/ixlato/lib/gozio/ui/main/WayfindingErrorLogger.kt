/*
 * Logs a wayfinding failure, naming the end point's POI id taken from the action captured at
 * construction.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.GozioActions

import timber.log.Timber

/**
 * Logs [e].
 */
private class WayfindingErrorLogger(
        private val action: CommonAction
) : (Throwable) -> Unit {
    override fun invoke(
            e: Throwable
    ) {
        // The cast runs only when an error arrives, so any other action type makes this logger
        // throw ClassCastException at that point.
        val actionLaunchWayFinding: GozioActions.LaunchWayfinding = action as GozioActions.LaunchWayfinding
        val pointOfInterest = actionLaunchWayFinding.paramsWayfindingEnd.poiId
        Timber.e(e, "Error getting Gozio place info for $pointOfInterest")
    }
}
