/*
 * Renders a horizontally scrolling row of meditation exercises, each drawn by its toCompose
 * extension and reporting taps through the shared click callback. Items sit 12 dp apart, with the
 * theme's default horizontal padding at both ends of the row.
 */
package com.ixlato.lib.meditations.ui.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.milton.common.theme.CommonSize

@Composable
fun MeditationsHorizontalListView(
    modifier: Modifier = Modifier,
    exercises: List<MeditationsExercise>,
    onMeditationClick: (MeditationsExercise) -> Unit,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = CommonSize.default),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // One item per exercise, in list order; an empty list gives an empty row.
        items(exercises) {
            it.toCompose(
                onClick = onMeditationClick,
            )
        }
    }
}
