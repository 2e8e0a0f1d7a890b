/*
 * Converts each incoming state into its style and emits that style to the wrapped style collector.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.api.response.GozioStyle

import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts a state [collector] of [GozioStyle] as a [FlowCollector] of [GozioMainViewModel.State].
 */
private class StyleMapCollector<T>(
    private val collector: FlowCollector<GozioStyle>
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(
        value: T
    ) {
        // A non-state value fails the cast. There is no filtering, so each state produces exactly
        // one style.
        collector.emit((value as GozioMainViewModel.State).style)
    }
}
