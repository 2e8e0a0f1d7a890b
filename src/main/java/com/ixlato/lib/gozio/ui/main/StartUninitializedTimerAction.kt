/*
 * Adapts the view model's uninitialized-timer start into a suspending scope action, and the scope
 * it is passed goes unused.
 */
package com.ixlato.lib.gozio.ui.main

import kotlinx.coroutines.CoroutineScope

/**
 * Starts the uninitialized timer in [model].
 */
private class StartUninitializedTimerAction(
    private val model: GozioMainViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        model.startUnitializedTimer()
    }
}
