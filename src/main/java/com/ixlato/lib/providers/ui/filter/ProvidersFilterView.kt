/*
 * Renders the provider filter screen from the view model's state stream and draws nothing until
 * the first state arrives. Each filter change and each apply tap is forwarded back to the view
 * model.
 */
package com.ixlato.lib.providers.ui.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.filter.toCompose

@Composable
fun ProvidersFilterView(viewModel: ProvidersFilterViewModel) {
    // The initial value is null, so the let below skips drawing until the view model emits a
    // state.
    val remoteState by viewModel.stateObservable.subscribeAsState(initial = null)
    remoteState?.let { state ->
        state.filterStyle.toCompose(
            Modifier.fillMaxSize().background(MaterialTheme.colors.background),
            selectedFilters = state.selected,
            enableApplyButton = state.enabledApplyButton,
            onFilterUpdated = {
                viewModel.onFilterUpdated(it)
            },
            onApplyButtonClicked = {
                viewModel.onApplyButtonClicked()
            }
        )
    }
}
