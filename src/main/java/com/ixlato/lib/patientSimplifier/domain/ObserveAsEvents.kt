/*
 * Connects a Flow of one-off events to Compose by passing each item to a callback only while the
 * lifecycle owner is started.
 */
package com.ixlato.lib.patientSimplifier.domain

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Collects the flow on the main thread while the lifecycle is at least STARTED.
@Composable
fun <T: Any> ObserveAsEvents(
    flow: Flow<T>,
    key1: Any? = null,
    key2: Any? = null,
    onEvent: (T) -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // If the flow, the lifecycle, key1 or key2 changes, the running collector is cancelled and a
    // new one starts, so callers can pass keys to restart collection.
    LaunchedEffect(flow, lifecycleOwner.lifecycle, key1, key2) {
        // Collection stops when the lifecycle drops below STARTED and resumes when it returns, so
        // nothing is delivered while the owner is stopped.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The immediate dispatcher skips a re-dispatch when already on the main thread.
            withContext(Dispatchers.Main.immediate) {
                flow.collect(onEvent)
            }
        }
    }
}
