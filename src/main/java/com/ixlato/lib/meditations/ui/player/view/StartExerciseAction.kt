/*
 * Zero-argument action that asks the view model to start the exercise each time it is invoked. It
 * passes the context, exercise and background-track index captured at construction, so a later
 * selection change needs a new instance.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.content.Context
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import kotlin.jvm.internal.Lambda

internal class StartExerciseAction(
    private val viewModel: MeditationsPlayerViewModel,
    private val context: Context,
    private val exercise: MeditationsExercise,
    private val bgTrackSelectionIndex: Int?
) : Lambda<Unit>(0), Function0<Unit> by {
    viewModel.startExercise(context, exercise, bgTrackSelectionIndex)
}
