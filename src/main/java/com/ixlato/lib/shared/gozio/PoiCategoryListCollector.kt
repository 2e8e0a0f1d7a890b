/*
 * Passes each upstream value, which must be a Set of strings, downstream as a List.
 */
package com.ixlato.lib.shared.gozio

import kotlinx.coroutines.flow.FlowCollector

internal class PoiCategoryListCollector<T>(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        return downstream.emit((value as Set<String>).toList())
    }
}
