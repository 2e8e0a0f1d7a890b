/*
 * Adds one lazy-list row per featured exercise, each drawn as a HorizontalListView within
 * PageBuilderMeditations and sending its clicks to the view model's onMeditationClicked.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.exerciseItems(
    state: PageBuilderMeditationsViewModel.State,
    meditations: PageBuilderMeditations,
    viewModel: PageBuilderMeditationsViewModel
) {
    // Null featuredCards gives zero rows.
    val exercises = state.featuredCards?.exercises ?: emptyList()
    items(exercises.size) {
        val exercise = exercises[it]

        with(meditations) {
            HorizontalListView(meditationExercises = exercise, onExerciseClick = viewModel::onMeditationClicked)
        }
    }
}
