/*
 * Shows a search header above a list of items, both drawn from the view model's state stream.
 * Nothing is composed until that stream has emitted a state. Text edits and the keyboard action in
 * the search field both go to searchWaypoints. Item actions go to handleAction along with
 * buildingId.
 */
package com.ixlato.lib.wayfinding.ui.select.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.CommonSearchFieldText
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.common.textfield.CommonTextFieldInputType
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.compose.toCompose

@Composable
internal fun WayfindingCategoriesView(
    buildingId: Int,
    viewModel: WayfindingCategoriesViewModel
) {
    // The initial value is null, so the first frames are empty until a state arrives. Each later
    // emission recomposes the screen with the new state.
    viewModel.stateObservable.subscribeAsState(initial = null).value?.let { state ->
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header color uses the theme's backgroundVariantSearch when it is set, and falls
            // back to MaterialTheme's background when it is null. Only the placeholder identifies the
            // field.
            CommonSearchStyle(
                backgroundColor = CommonColor(
                    LocalCommonTheme.current.backgroundVariantSearch?.getColorCompose()
                        ?: MaterialTheme.colors.background
                ),
                _fields = listOf(
                    CommonSearchFieldText(
                        accentColor = CommonColor(MaterialTheme.colors.primary),
                        placeholder = stringResource(id = R.string.wayfinding_select_search_field_hint),
                        _inputType = CommonTextFieldInputType.Text.apiKey
                    )
                )
            ).toCompose(
                Modifier.fillMaxWidth(),
                state.searchQuery,
                viewModel::searchWaypoints
            ) {
                // Only the IME action triggers a search here. Its param is wrapped in a
                // one-element set for searchWaypoints, and all other field actions are ignored.
                if (it is CommonSearchField.Action.PerformImeAction) {
                    viewModel.searchWaypoints(setOf(it.param))
                }
            }
            // The first callback argument is discarded. Every item action is handled in the
            // context of the buildingId this view was given.
            state.items.toCompose(modifier = Modifier) { _, action ->
                viewModel.handleAction(buildingId, action)
            }
        }
    }
}
