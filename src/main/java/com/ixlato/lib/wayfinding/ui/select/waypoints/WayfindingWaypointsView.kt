/*
 * Renders the view model's state as composable items and sends each item action back to the view
 * model.
 */
package com.ixlato.lib.wayfinding.ui.select.waypoints

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.compose.toCompose

@Composable
fun WayfindingWaypointsView(viewModel: WayfindingWaypointsViewModel) {
    // Starts as null, so nothing is drawn until the first state arrives.
    val state by viewModel.stateObservable.subscribeAsState(initial = null)
    state?.let {
        it.items.toCompose(
            Modifier,
            onClick = { _, action ->
                viewModel.handleAction(action)
            }
        )
    }
}
