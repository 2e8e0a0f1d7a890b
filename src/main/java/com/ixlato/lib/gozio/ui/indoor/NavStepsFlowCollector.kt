/*
 * NavStepsFlowCollector turns each trigger value into a copy of the native view's navSteps; the
 * Long value itself is never read.
 */
package com.ixlato.lib.gozio.ui.indoor

import com.goziohealth.map.GZMNavStepInfo
import kotlinx.coroutines.flow.FlowCollector

internal class NavStepsFlowCollector(private val collector: FlowCollector<List<GZMNavStepInfo>>,
                                     private val view: IndoorMapView) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // If reading navSteps throws, or yields null, nothing is emitted for that trigger and
        // collection continues.
        runCatching { view.gzmMapViewNative.navSteps.toList() }.getOrNull()?.let {
            collector.emit(it)
        }
    }
}
