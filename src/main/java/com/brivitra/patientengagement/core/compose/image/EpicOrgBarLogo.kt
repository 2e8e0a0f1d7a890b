/*
 * Shows the current organization's brand logo, tinted by the active theme, as a top-bar image. One
 * effect looks up the organization and suspends in loadBrandLogo until the image listener answers.
 * It then hands the result to setLogoIfEnabled, which themes the bitmap and writes it into
 * remembered state, and the Image is drawn only once that state is non-null. A loaded logo is
 * always applied, but the placeholder is applied only in inspection mode, so at runtime nothing is
 * drawn when there is no organization or the load fails.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.BitmapUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A top-bar logo image for the current organization.
 */
@Composable
fun EpicOrgBarLogo(modifier: Modifier = Modifier) {
  val context = LocalContext.current
  val theme = PEThemeProvider.getCurrentTheme()
  val isPreview = LocalInspectionMode.current
  val brandLogoPlaceholder = getPlaceholderBitmap()
  var logoBitmap: Bitmap? by remember { mutableStateOf(null) }
  // Keyed on Unit, the effect runs once per entry into composition and uses the theme, context and
  // placeholder captured on that first pass, so a later organization change does not reload the
  // logo.
  LaunchedEffect(Unit) {
    val organization =
      ContextProvider.getInstance().getCurrentOrganizationContext()?.getOrganization()
    if (organization == null) {
      setLogoIfEnabled(isPreview, brandLogoPlaceholder, theme, context) { logoBitmap = it }
      return@LaunchedEffect
    }

    // Passing true forces a real logo through the gate, whereas the placeholder fallback still
    // depends on isPreview.
    organization.loadBrandLogo(context)
      ?.let { setLogoIfEnabled(true, it, theme, context) { logoBitmap = it } }
      ?: setLogoIfEnabled(isPreview, brandLogoPlaceholder, theme, context) { logoBitmap = it }
  }

  logoBitmap?.asImageBitmap()?.let { imageBitmap ->
    Image(
      bitmap = imageBitmap,
      contentDescription = null,
      modifier = modifier,
    )
  }
}

// Applies the theme to the given logo and stores it, but only when enabled and a logo is present
private fun setLogoIfEnabled(
  isPreview: Boolean,
  brandLogoPlaceholder: Bitmap?,
  theme: IPETheme,
  context: Context,
  setLogoBitmap: (Bitmap?) -> Unit,
) {
  // The flag is the gate: when it is false the state is left untouched, so the caller's bitmap
  // stays null.
  if (!isPreview) return
  val logo = brandLogoPlaceholder ?: return
  setLogoBitmap(BitmapUtil.applyTheme(logo, theme, context))
}

// Loads the organization's brand logo, or null if loading fails
suspend fun IPEOrganization.loadBrandLogo(
  context: Context,
  useDarkLogo: Boolean = false,
): Bitmap? {
  // Bridges the callback API into a suspend call: the coroutine stays suspended until one of the
  // two listener methods resumes it.
  return suspendCoroutine { continuation ->
    getBrandLogo(
      context,
      object : IImageLoaderListener {
        override fun onImageLoadFailed(source: IImageDataSource) {
          continuation.resume(null)
        }

        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
          continuation.resume(image.bitmap)
        }
      },
      useDarkLogo,
    )
  }
}
