/*
 * Shows the meditation categories as a paged list that is driven by the view model's state stream.
 * Nothing is drawn until a first state arrives. Requests for more items go to loadNextPage, and
 * taps on each row are routed back to the view model.
 */
package com.ixlato.lib.meditations.ui.category.main

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.paging.PaginatedLazyColumn

@Composable
internal fun MeditationsCategoryMainView(viewModel: MeditationsCategoryMainViewModel) {
    // The initial value is null, so the first frame renders nothing; each state the view model
    // emits afterwards causes a recomposition.
    val uiState = viewModel.stateObservable.subscribeAsState(null).value
    if (uiState != null) {
        // A background variant from the common theme takes priority, and the Material background
        // is the fallback when it is absent.
        val background =
            LocalCommonTheme.current.backgroundVariant?.getColorCompose()
                ?: MaterialTheme.colors.background

        // The list items come straight from the view model's accumulated category list, so newly
        // loaded pages show up after the state is replaced.
        PaginatedLazyColumn(
            modifier = Modifier.background(background),
            items = uiState.categories,
            header = {
                item {
                    Text(
                        text = "Meditations",
                    )
                }
            },
            onLoadNextPage = viewModel::loadNextPage,
        ) { _, item ->
            item.toCompose(onCategoryShowAllClick = viewModel::onCategoryShowAllClick, onExerciseClick = viewModel::onMeditationClick)
        }
    }
}
