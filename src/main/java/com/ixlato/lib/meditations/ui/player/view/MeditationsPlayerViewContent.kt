/*
 * Renders the meditation player screen as a full-size column driven by a Compose State holding the
 * view model's ViewState. While showInterstitial is true, it shows the interstitial with the
 * background track choices. Otherwise it shows the play, pause and close control and, when present,
 * the exercise attribution. Every user action is forwarded to the view model, together with the
 * Android context captured during composition.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * Invoked like a composable function. Reading viewState.value inside composition subscribes this
 * content to recomposition whenever the view model emits a new ViewState.
 */
internal class MeditationsPlayerViewContent(
    private val viewState: State<MeditationsPlayerViewModel.State.ViewState?>,
    private val exercise: MeditationsExercise,
    private val viewModel: MeditationsPlayerViewModel,
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The context is read here because LocalContext is only available during composition;
            // the click lambdas below use this captured value later.
            val context = LocalContext.current
            // A null ViewState, such as before the first emission, counts as false. The player
            // branch then renders with null progress and not playing.
            val showInterstitialViewModels = viewState.value?.showInterstitial ?: false
            if (showInterstitialViewModels) {
                // The onStart lambda captures this index, so starting a session uses the selection
                // just rendered. After updateBackgroundTrackSelection changes the state, recomposition rebuilds the
                // lambda with the new index.
                val bgTrackSelectionIndex = viewState.value?.bgTrackSelectionIndex
                // weight(1f) gives the interstitial all the column height left over.
                Interstitial(
                    modifier = Modifier.weight(1f),
                    exercise = exercise,
                    backgroundTracks = viewState.value?.backgroundTracks.orEmpty(),
                    backgroundTrackSelectionIndex = bgTrackSelectionIndex,
                    onBackgroundTrackSelected = { index -> index?.let { viewModel.updateBackgroundTrackSelection(index = it) } },
                    onStartClick = {
                        viewModel.startExercise(
                            context = context,
                            exercise = exercise,
                            bgTrackSelectionIndex = bgTrackSelectionIndex
                        )
                    },
                    onCloseClick = { viewModel.onCloseClick(context, false) },
                )
            } else {

                // Stays null until a ViewState with progress exists; the button view receives it
                // as is.
                val progress = viewState.value?.currentProgress

                // weight(1f) fills the space above the attribution, which pushes the attribution
                // text to the bottom of the column.
                MeditationsPlayerButtonView(
                    modifier = Modifier.weight(1f),
                    currentProgress = progress,
                    currentProgressString = viewState.value?.currentProgressString,
                    isPlaying = viewState.value?.isPlaying ?: false,
                    onPlayClick = { viewModel.playAudio(context = context) },
                    onPauseClick = { viewModel.pauseAudio(context = context) },
                    onCloseClick = { viewModel.onCloseClick(context, true) }
                )
                // A null or empty attribution renders nothing. Because the text sits at the bottom
                // edge, navigationBarsPadding keeps it clear of the system navigation bar.
                exercise.attribution?.takeIf { it.isNotEmpty() }?.let { attribution ->
                    Text(
                        text = attribution,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = colorResource(
                                    id = R.color.meditations_text_box_background_color
                                )
                            )
                            .padding(CommonSize.default)
                            .navigationBarsPadding(),
                        style = MaterialTheme.typography.caption.copy(
                            color = MaterialTheme.colors.onPrimary,
                        ),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
