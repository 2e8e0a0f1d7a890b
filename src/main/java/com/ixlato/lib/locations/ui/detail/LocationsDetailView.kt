/*
 * Renders the view model's state items as Compose content and sends item actions back to the view
 * model.
 */
package com.ixlato.lib.locations.ui.detail

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.compose.toCompose

@Composable
fun LocationsDetailView(viewModel: LocationsDetailViewModel) {
    // The initial value is null, so nothing is drawn until the state stream first emits.
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return

    state.items.toCompose(
        modifier = Modifier
            .fillMaxSize()
            .backgroundFromCommonColor(state.backgroundColor),
        onClick = viewModel::onItemClicked
    )
}
