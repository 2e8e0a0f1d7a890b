/*
 * Renders the meditation player screen in Compose, with the player content layered over a
 * full-screen background image and an interstitial card for choosing a background track before
 * starting. MeditationsPlayerView narrows the view model's state stream to view states and themes
 * the screen with the exercise's dominant color. It then hands a bitmap callback into Background,
 * which launches loadBackgroundThemeColor once per ImageView so the view model can receive the bitmap
 * through getThemeColor. Interstitial stacks a close button above a lazy list that
 * InterstitialLazyColumnContent fills.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.util.CoilUtils
import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.colorFromHex
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.launch

@Composable
fun MeditationsPlayerView(
  exercise: MeditationsExercise,
  viewModel: MeditationsPlayerViewModel
) {
  // Only ViewState emissions pass the filter, so the cast after it cannot fail. The returned State
  // holds null until the observable first emits, so backgroundContent gets a nullable value.
  val viewState = viewModel.stateObservable
      .filter { it is MeditationsPlayerViewModel.State.ViewState }
      .map { it as MeditationsPlayerViewModel.State.ViewState }
      .subscribeAsState(initial = null)

  // Only primary is replaced in the ambient colors, so Background's luminance check reads the
  // exercise's dominant color.
  MaterialTheme(
      colors = MaterialTheme.colors.copy(
          primary = colorFromHex(exercise.dominantColor)
      )
  ) {
    Background(
        exercise = exercise,
        updateThemeColor = { bitmap -> viewModel.getThemeColor(bitmap) }
    ) {
      MeditationsPlayerViewContent(
          viewState = viewState,
          exercise = exercise,
          viewModel = viewModel
      )()
    }
  }
}

@Composable
private fun Background(
    modifier: Modifier = Modifier,
    exercise: MeditationsExercise,
    updateThemeColor: (Bitmap) -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
  val systemUiController = rememberSystemUiController()
  // Luminance runs from 0 to 1. A primary above 0.5, such as white at 1.0, gets dark system bar
  // icons, and a darker primary gets light ones. This is applied on every recomposition of
  // Background.
  val useDarkIcons = MaterialTheme.colors.primary.luminance() > .5f
  systemUiController.setSystemBarsColor(
      color = Color.Transparent,
      darkIcons = useDarkIcons,
  )

  // The scope is tied to this composable, so a load still running is cancelled when Background
  // leaves composition.
  val coroutineScope = rememberCoroutineScope()

  Box(
      modifier = modifier.fillMaxSize()
  ) {
    // update runs after factory and again on later recompositions. The drawable check stops those
    // repeat calls from launching another load once Coil has put an image on the view.
    AndroidView(
        factory = { context -> ImageView(context) },
        modifier = Modifier.fillMaxSize(),
        update = { imageView ->
          imageView.baseline
          val result = CoilUtils.result(imageView)
          // Only load the background once; skip if an image is already shown
          if (result?.drawable == null) {
            coroutineScope.launch {
              loadBackgroundThemeColor(
                  imageView = imageView,
                  exercise = exercise,
                  updateThemeColor = updateThemeColor
              )
            }
          }
        }
    )

    // Drawn after the AndroidView inside the same Box, so the content sits above the background
    // image.
    content()
  }
}

private val InterstitialSurfaceElevation = 2.dp

@Composable
internal fun Interstitial(
    modifier: Modifier = Modifier,
    exercise: MeditationsExercise,
    backgroundTracks: List<MeditationsBackgroundTrack>,
    backgroundTrackSelectionIndex: Int?,
    onBackgroundTrackSelected: (Int?) -> Unit,
    onStartClick: () -> Unit,
    onCloseClick: () -> Unit,
    ) {
  // Padding comes before wrapContentHeight, so the card is inset by CommonSize.large on every side
  // and only as tall as its content.
  Surface(
      modifier = modifier
          .padding(CommonSize.large)
          .wrapContentHeight(),
      shape = MaterialTheme.shapes.medium,
      elevation = InterstitialSurfaceElevation,
  ) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      MeditationCloseButtonView(onCloseClick = onCloseClick)

      // Items are spaced by xLarge with matching side and bottom padding but no top padding, so
      // the first item starts right under the close button.
      LazyColumn(
          verticalArrangement = Arrangement.spacedBy(CommonSize.xLarge),
          contentPadding = PaddingValues(
              start = CommonSize.xLarge,
              end = CommonSize.xLarge,
              bottom = CommonSize.xLarge,
          ),
      ) {
        // The selection index and the callback both take Int?, so a null selection can be shown
        // and passed back to the caller.
        InterstitialLazyColumnContent(
            exercise = exercise,
            backgroundTrackSelectionIndex = backgroundTrackSelectionIndex,
            onBackgroundTrackSelected = onBackgroundTrackSelected,
            backgroundTracks = backgroundTracks,
            onStartClick = onStartClick,
        )(this)
      }
    }
  }
}
