/*
 * Draws the library main screen from the view model's state stream: a search field at the top,
 * then the state's items below it. Nothing is drawn until the observable first emits, because the
 * starting value is null. Typing and the keyboard action both go back to the view model, and each
 * new state it emits redraws the field with the current query.
 */
package com.ixlato.lib.library.coffey.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ixlato.lib.library.R
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.CommonSearchFieldText
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.compose.toCompose
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey

private const val dummySearchFieldParam = "search_field_param"

@Composable
fun LibraryMainView(viewModel: LibraryMainViewModel) {
    CommonMdcTheme {
        // The null start value means the column is skipped entirely until the first state arrives.
        viewModel.stateObservable.subscribeAsState(null).value?.also { state ->
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field's param and the initial param value share one key, so the field
                // shows state.searchQuery; if the keys differed, the field would not show that
                // value.
                CommonSearchStyle(
                    backgroundColor = LocalCommonTheme.current.backgroundVariantSearch,
                    _fields = listOf(
                        CommonSearchFieldText(
                            param = dummySearchFieldParam,
                            placeholder = stringResource(id = R.string.health_library_coffey_search_hint),
                            _inputType = "text"
                        )
                    )
                ).toCompose(
                    Modifier,
                    setOf(state.searchQuery.toParamWithKey(dummySearchFieldParam)),
                    { filterParamValueGateway ->
                        val query = filterParamValueGateway.filterIsInstance<FilterParamString>()
                            .firstOrNull()?.value.orEmpty()
                        // When no string param is present, the query becomes an empty string,
                        // which clears the search.
                        viewModel.onSearchQueryUpdated(query)
                    },
                    { action ->
                        if (action is CommonSearchField.Action.PerformImeAction) {
                            // The query is taken from the current state, not read back from the
                            // field, and is sent again with the extra true argument.
                            viewModel.onSearchQueryUpdated(state.searchQuery, true)
                        }
                    })
                // Each item action goes to the view model unchanged; the first callback argument
                // is ignored.
                state.items.toCompose(Modifier) { _, action ->
                    viewModel.handleAction(action)
                }
            }
        }
    }
}
