/*
 * Draws the filter screen from the view model's state stream. It hands layout to toCompose and
 * routes option, update and apply actions back to the view model.
 */
package com.ixlato.lib.blog.ui.filter

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.filter.toCompose

@Composable
fun BlogFilterView(viewModel: BlogFilterViewModel) {
    // Starts as null, so nothing is drawn until the first state emission arrives.
    val state = viewModel.stateObservable.subscribeAsState(initial = null).value

    state?.run {
        filterOptions.toCompose(
            modifier = Modifier.fillMaxSize(),
            selectedFilters = selectedFilters,
            enableApplyButton = showApplyButton,
            onFilterUpdated = viewModel::onFilterUpdated,
            onApplyButtonClicked = viewModel::onApplyButtonClicked,
            onNestedFilterClick = viewModel::onFilterOptionClicked,
        )
    }
}
