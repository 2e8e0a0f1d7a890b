/*
 * Loads an exercise's cover image into a given image view and hands a small bitmap of the result
 * to a callback for theming. It suspends until the request finishes, so callers must run it in a
 * coroutine.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import com.ixlato.lib.meditations.api.model.MeditationsExercise

internal suspend fun loadBackgroundThemeColor(
  imageView: ImageView,
  exercise: MeditationsExercise,
  updateThemeColor: (Bitmap) -> Unit
) {
  // If loading yields no drawable, the callback never runs; otherwise it gets a 108-by-192 bitmap
  // copy of the drawable.
  Coil.imageLoader(imageView.context).execute(
    ImageRequest.Builder(imageView.context)
      .data(exercise.coverImageUrl)
      // software bitmap so its pixels can be read
      .allowHardware(false)
      .target(imageView)
      .crossfade(true)
      .build()
  ).drawable?.let { drawable ->
    // update theme color using the bitmap
    updateThemeColor(drawable.toBitmap(108, 192))
  }
}
