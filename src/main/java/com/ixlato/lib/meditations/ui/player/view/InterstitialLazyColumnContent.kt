/*
 * Builds the pre-exercise list as a function applied to a LazyListScope. It adds optional title
 * and description rows, then an optional background-track picker preceded by a spacer, then a
 * start button. All inputs are captured at construction, so a new selection index or callback
 * needs a new instance.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import kotlin.jvm.internal.Lambda

internal class InterstitialLazyColumnContent(
    private val exercise: MeditationsExercise,
    private val backgroundTrackSelectionIndex: Int?,
    private val onBackgroundTrackSelected: (Int) -> Unit,
    private val backgroundTracks: List<MeditationsBackgroundTrack>,
    private val onStartClick: () -> Unit
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) =
        with(scope) {
            // A null title or description adds no row at all, rather than an empty one.
            exercise.title?.let { title ->
                item {
                    InterstitialTitle(title)
                }
            }

            exercise.description?.let { description ->
                item {
                    InterstitialSubtitle(description)
                }
            }

            // Comparing with true treats a null flag as false, which hides the picker.
            if (exercise.showBackgroundTracks == true) {
                item {
                    Spacer(Modifier.height(14.0.dp))
                }
                item {
                    InterstitialTrackChips(
                        backgroundTrackSelectionIndex,
                        onBackgroundTrackSelected,
                        backgroundTracks
                    )
                }
            }

            // This row is added unconditionally, so an exercise with no title, description or
            // tracks still yields a one-row list.
            item {
                StartButtonItem(
                    onStartClick
                )
            }
    }
}
