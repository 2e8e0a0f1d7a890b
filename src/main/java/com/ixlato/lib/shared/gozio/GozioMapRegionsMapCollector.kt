/*
 * Adapts a collector of map regions to accept raw upstream values, converting each through the
 * repository's toMapRegions before passing it downstream.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.model.GozioMapRegion
import kotlinx.coroutines.flow.FlowCollector

internal class GozioMapRegionsMapCollector<T>(
    private val downstream: FlowCollector<List<GozioMapRegion>>,
    private val repository: GozioSharedRepositoryImpl
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The value must be a List at runtime; the element type is not checked by this cast.
        return downstream.emit(
            value = repository.toMapRegions(value as List<Nothing>)
        )
    }
}
