/*
 * Renders the filter screen by collecting the view model's state stream as Compose state and
 * drawing its filter style full-screen with the current selections and apply-button flag. User
 * edits and apply taps go back to the view model, which emits a new state and so triggers
 * recomposition.
 */
package com.ixlato.lib.gozio.ui.filters

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.filter.toCompose

@Composable
fun GozioFiltersView(viewModel: GozioFiltersViewModel) {
    val state: GozioFiltersViewModel.State? by viewModel.stateObservable.subscribeAsState(null)
    //This also might be immediately null but it's not important
    state?.let { value ->
        value.filterStyle.toCompose(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background),
            selectedFilters = value.selected,
            enableApplyButton = value.enabledApplyButton,
            onFilterUpdated = { viewModel.onFilterUpdated(it) },
            onApplyButtonClicked = { viewModel.onApplyButtonClicked() },
        )
    }
}
