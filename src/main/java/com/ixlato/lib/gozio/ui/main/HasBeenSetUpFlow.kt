/*
 * Wraps an upstream state flow and passes on only states whose set-up flag is true, leaving the
 * filtering to a wrapping collector. Each collect call collects the upstream again, and collectors
 * share no state.
 */
package com.ixlato.lib.gozio.ui.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] of [GozioMainViewModel.State] filtered by whether [GozioMainViewModel.State.hasBeenSetUp] is true.
 */
private class HasBeenSetUpFlow(
    private val upstream: Flow<GozioMainViewModel.State>
) : Flow<GozioMainViewModel.State> {
    override suspend fun collect(
        collector: FlowCollector<GozioMainViewModel.State>
    ) {
        upstream
            .collect(HasBeenSetUpCollector(collector))
    }
}
