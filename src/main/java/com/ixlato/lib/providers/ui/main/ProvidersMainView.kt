/*
 * Renders the providers main screen from the view model's RxJava state stream: a search area above
 * a provider list, plus an optional bottom action. Each emitted State drives the whole tree. User
 * events (search edits, IME actions, header taps, item clicks, load-more and the bottom button) go
 * straight back to view model methods. QuickReturnView gives the search area a modifier and gives
 * the list its LazyListState and a pixel offset, so the two parts are laid out together. The
 * header row switches styling between a specialties heading and a history heading according to
 * specialtiesIsSelected.
 */
package com.ixlato.lib.providers.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.highlight.toComposable
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.QuickReturnView
import com.ixlato.lib.providers.ui.main.ProvidersMainViewModel.State
import com.ixlato.lib.providers.ui.shared.ProvidersListOrEmptyState

@Composable
fun ProvidersMainView(viewModel: ProvidersMainViewModel) {
    // The initial value is null, so nothing is drawn until the first State arrives; every later
    // emission recomposes the screen with the new state.
    viewModel.stateObservable.subscribeAsState(null).value?.let { state ->
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Because this child is weighted inside the Column, it takes the height left after the
            // unweighted bottom section is measured, which keeps the bottom action visible beneath
            // the list.
            QuickReturnView(
                modifier = Modifier.weight(1f),
                collapsingView = { modifier ->
                    SearchSection(
                        modifier = modifier,
                        state = state,
                        viewModel = viewModel
                    )
                },
                scrollingView = { lazyListState, collapsingViewHeightDp ->
                    ProvidersListOrEmptyState(
                        showEmptyState = state.showSearchEmptyState,
                        emptyState = state.style.screen?.searchEmptyState,
                        onEmptyStateClearCallback = viewModel::onEmptyStateClearSearchClicked,
                        items = state.items,
                        itemClickListener = viewModel::onItemClicked,
                        allowPagination = state.allowPagination,
                        onLoadMore = viewModel::onLoadMore,
                        lazyListState = lazyListState,
                        searchViewHeight = collapsingViewHeightDp
                    ) {
                        // This trailing lambda is the list's header slot; when showListHeader is
                        // false it emits nothing, so no header appears.
                        if (state.showListHeader) {
                            HeaderSection(
                                state = state,
                                viewModel = viewModel,
                            )
                        }
                    }
                },
            )
            // Both conditions must hold, so a missing bottom style hides the section even when
            // showBottomSection is true.
            if (state.showBottomSection && state.style.bottom != null) {
                state.style.bottom.toComposable(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = viewModel::onBottomActionClicked
                )
            }
        }
    }
}

/**
 * Draws nothing when the style has no search configuration. Text edits go to onSearchQueryUpdated,
 * and among actions only the IME action is forwarded.
 */
@Composable
private fun SearchSection(
    modifier: Modifier,
    state: State,
    viewModel: ProvidersMainViewModel
) {
    state.style.search?.toCompose(
        modifier = modifier.fillMaxWidth(),
        searchQuery = state.searchQueries,
        onUpdated = viewModel::onSearchQueryUpdated,
        onActionClicked = { action ->
            if (action is CommonSearchField.Action.PerformImeAction) {
                // Passes the action's param together with the searchQueries captured from the
                // state of this composition; any other Action type is ignored.
                viewModel.onSearchQueryFromIme(action.param, state.searchQueries)
            }
        }
    )
}

/**
 * Shows up to two equal-width tappable columns, specialties on the left and history on the right;
 * exactly one of them uses the selected style.
 */
@Composable
internal fun HeaderSection(
    state: State,
    viewModel: ProvidersMainViewModel,
) {
    // toStyle is called on the result of a safe-call chain without ?., so it must accept a null
    // receiver when the screen style or a header style is absent.
    val selectedHeadingStyle = state.style.screen?.headerSelectedStyle.toStyle()
    val deselectedHeadingStyle = state.style.screen?.headerUnselectedStyle.toStyle()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // With no mainHeaderText the specialties column is left out, and the weighted history
        // column then fills the row alone.
        state.style.screen?.mainHeaderText?.let {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        // The click handler is on the whole column, so the padding around the text
                        // also receives taps.
                        viewModel.onSpecialtiesHeaderClicked()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The displayed text doubles as the semantics test tag, so tests find each header
                // by its string.
                Text(
                    text = it,
                    maxLines = 1,
                    style = if (state.specialtiesIsSelected) {
                        selectedHeadingStyle
                    } else {
                        deselectedHeadingStyle
                    },
                    modifier = Modifier
                        .padding(CommonSize.large).addSemanticsTestTag(it)
                )
            }

        }
        // When historyHeaderText is null this column is still laid out and clickable, but it shows
        // no text.
        if (state.showHistoryHeader) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        viewModel.onHistoryHeaderClicked()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                state.style.screen?.historyHeaderText?.let {
                    Text(
                        text = it,
                        maxLines = 1,
                        style = if (state.specialtiesIsSelected) {
                            // This is the inverse of the specialties mapping: with
                            // specialtiesIsSelected false, history gets the selected style and
                            // specialties gets the deselected one.
                            deselectedHeadingStyle
                        } else {
                            selectedHeadingStyle
                        },
                        modifier = Modifier
                            .padding(CommonSize.large).addSemanticsTestTag(it)
                    )
                }
            }
        }
    }
}
