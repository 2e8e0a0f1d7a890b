/*
 * Supplies a preview-only placeholder bitmap. It loads the beaker drawable as a BitmapDrawable and
 * hands back its bitmap, and outside inspection mode callers get null even when the drawable
 * loads.
 */
package com.brivitra.patientengagement.core.compose

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getDrawableOfType

@Composable
internal fun getPlaceholderBitmap(): Bitmap? {
    val bitmap: Bitmap? = LocalContext.current.getDrawableOfType(
      R.drawable.beaker,
      BitmapDrawable::class.java
    )?.bitmap
    // The placeholder is only provided in inspection mode (previews)
    return if (bitmap != null && LocalInspectionMode.current) bitmap else null
}
