/*
 * NavStepsFlow is a cold flow that emits the native view's current nav step list each time the
 * trigger flow produces a value.
 */
package com.ixlato.lib.gozio.ui.indoor

import com.goziohealth.map.GZMNavStepInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NavStepsFlow(private val flow: Flow<Long>,
                            private val view: IndoorMapView) : Flow<List<GZMNavStepInfo>> {

    override suspend fun collect(collector: FlowCollector<List<GZMNavStepInfo>>) {
        // Each collect subscribes to the trigger flow anew.
        flow.collect(NavStepsFlowCollector(collector, view))
    }
}
