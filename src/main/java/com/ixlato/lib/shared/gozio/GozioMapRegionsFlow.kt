/*
 * A cold flow of map regions: every collect subscribes to the upstream afresh and wraps the
 * caller's collector, so each upstream value is converted by the repository before delivery.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.shared.gozio.model.GozioMapRegion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class GozioMapRegionsFlow(private val upstream: Flow<Any?>,
                                  private val repository: GozioSharedRepositoryImpl
) : Flow<List<GozioMapRegion>> {

    override suspend fun collect(collector: FlowCollector<List<GozioMapRegion>>) {
        upstream.collect(GozioMapRegionsMapCollector(collector, repository))
    }
}
