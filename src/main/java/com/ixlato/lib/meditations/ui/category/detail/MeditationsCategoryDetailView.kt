/*
 * Renders a meditation category's detail screen from the view model's RxJava state stream. Once a
 * state exists, it shows the category description above a paginated grid of exercise rows. Each
 * row draws itself and sends clicks to onMeditationClick.
 */
package com.ixlato.lib.meditations.ui.category.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.paging.PaginatedLazyVerticalGrid

@Composable
fun MeditationsCategoryDetailView(viewModel: MeditationsCategoryDetailViewModel) {

    // The initial null means the first composition has no state yet; each later emission
    // recomposes the screen, and the subscription ends when this leaves composition.
    val state: MeditationsCategoryDetailViewModel.State? by viewModel.stateObservable.subscribeAsState(initial = null)

    // While state is null nothing is drawn at all, not even an empty column.
    state?.let { state ->

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // description

            Text(
                text = state.categoryDescription,
                modifier = Modifier.padding(CommonSize.default),
                color = LocalCommonTheme.current.textColorSecondary?.getColorCompose() ?: MaterialTheme.colors.onSurface,
                fontSize = 16.sp,
            )

            // The grid gets onLoadNextPage to fetch further pages; the row index is ignored.
            PaginatedLazyVerticalGrid(
                items = state.exercises,
                onLoadNextPage = viewModel::loadNextPage,
            ) { _, row ->
                row.toCompose(
                    modifier = Modifier.padding(CommonSize.default),
                    onClick = viewModel::onMeditationClick,
                )
            }
        }
    }
}
