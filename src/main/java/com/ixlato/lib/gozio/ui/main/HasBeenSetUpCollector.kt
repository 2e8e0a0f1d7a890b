/*
 * Filters emitted states, forwarding to the wrapped collector only those whose set-up flag is
 * true.
 */
package com.ixlato.lib.gozio.ui.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a state to [collector] only if [GozioMainViewModel.State.hasBeenSetUp] is true.
 */
internal class HasBeenSetUpCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(
        value: T
    ) {
        // The unchecked cast throws ClassCastException if this collector receives a non-state
        // value.
        if ((value as GozioMainViewModel.State).hasBeenSetUp) {
            collector.emit(value)
        }
    }
}
