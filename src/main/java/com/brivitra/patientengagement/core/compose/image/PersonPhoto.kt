/*
 * Displays a person's photo at a fixed dp size, cropped to the pixel count the current density
 * yields. The composable seeds remembered state with the placeholder. An effect keyed on the
 * person then suspends in loadPersonPhoto and, on success, overwrites that state through
 * setPhotoBitmap, and recomposition draws the new bitmap read back by getPhotoBitmap.
 * loadPersonPhoto wraps the listener-based getPhoto call, tries a square crop in the person's
 * color and falls back to the raw image.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Renders a profile picture for [person] (defaults to the current patient, or else the current
 * user). The photo is loaded and cropped with the person's color to the on-screen pixel size
 * before display; a placeholder is shown until then.
 */
@Composable
fun PersonPhoto(
  modifier: Modifier = Modifier,
  size: Dp = 30.dp,
  person: IPEPerson? =
    getApplicationComponentAPI()?.getPatientContext()?.getPatient()
      ?: getApplicationComponentAPI()?.getUserContext()?.getUser(),
) {
  val context = LocalContext.current
  val placeholder = getPlaceholderBitmap()
  // remember has no key, so this state outlives person changes; it starts as the placeholder and
  // only a successful load replaces it.
  val photoBitmapState: MutableState<Bitmap?> = remember { mutableStateOf(placeholder) }
  val density = LocalDensity.current
  // Converts dp to whole pixels for the crop, truncating: 30.dp at density 2.625 gives 78.75, so
  // 78. sizePx is not an effect key, so a density change alone does not reload the photo.
  val sizePx = with(density) { size.toPx().toInt() }

  LaunchedEffect(person) {
    // A null person or a failed load returns early and leaves whatever bitmap the state already
    // holds on screen.
    val loadedBitmap = person?.loadPersonPhoto(context, sizePx) ?: return@LaunchedEffect
    setPhotoBitmap(photoBitmapState, loadedBitmap)
  }

  // Returning here skips the Image entirely when the state holds null, which can happen only if
  // the placeholder itself was null.
  val imageBitmap = getPhotoBitmap(photoBitmapState)?.asImageBitmap() ?: return
  Image(
    bitmap = imageBitmap,
    contentDescription = null,
    modifier = modifier.size(size),
  )
}

private fun getPhotoBitmap(photoBitmapState: MutableState<Bitmap?>): Bitmap? {
  return photoBitmapState.value
}

private fun setPhotoBitmap(photoBitmapState: MutableState<Bitmap?>, bitmap: Bitmap) {
  photoBitmapState.value = bitmap
}

// Loads the person's photo, cropped when the MyChart component is available, or null on failure
suspend fun IPEPerson.loadPersonPhoto(context: Context, sizePx: Int): Bitmap? =
  suspendCoroutine { continuation ->
    getPhoto(
      context,
      true,
      object : IImageLoaderListener {
        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
          val personColor = getColor(context)
          // The same color is passed for both color arguments and sizePx for both dimensions, so
          // the crop is square; if the component API is absent or the crop returns null, the
          // uncropped bitmap is used.
          val croppedBitmap =
            getMyChartRefComponentAPI()
              ?.cropBitmap(context, image.bitmap, personColor, personColor, sizePx, sizePx)
          continuation.resume(croppedBitmap ?: image.bitmap)
        }

        override fun onImageLoadFailed(source: IImageDataSource) {
          continuation.resume(null)
        }
      },
    )
  }
