/*
 * Renders a provider's detail items from the view model's state stream and routes tapped actions
 * back to it.
 */
package com.ixlato.lib.providers.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.compose.toCompose

@Composable
fun ProvidersDetailView(viewModel: ProvidersDetailViewModel) {
  // Draws nothing until the first state arrives, because the initial value is null.
  viewModel.stateObservable.subscribeAsState(initial = null).value?.let { state ->
    state.items.toCompose(
      modifier = Modifier.fillMaxWidth(),
      onClick = { _, action -> viewModel.onActionClicked(action) }
    )
  }
}
