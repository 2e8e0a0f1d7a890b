/*
 * Wraps a flow of category sets so that each collection delivers every emitted set as a list.
 */
package com.ixlato.lib.shared.gozio

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PoiCategoryListFlow(private val upstream: Flow<Set<@JvmSuppressWildcards String>>) :
    Flow<List<String>> {

    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(PoiCategoryListCollector(collector))
    }
}
