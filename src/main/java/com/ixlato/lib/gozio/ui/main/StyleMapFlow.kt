/*
 * Maps a flow of main-screen states to a flow of their styles and collects the upstream again for
 * each collector. Every state yields one style emission, including repeats of an unchanged style.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.api.response.GozioStyle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] of [GozioStyle] from a [Flow] of [GozioMainViewModel.State].
 */
private class StyleMapFlow(
    private val upstream: Flow<GozioMainViewModel.State>
) : Flow<GozioStyle> {
    override suspend fun collect(
        collector: FlowCollector<GozioStyle>
    ) {
        upstream.collect(
            StyleMapCollector(
                collector
            )
        )
    }
}
