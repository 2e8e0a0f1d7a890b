/*
 * Result of rasterizing: the request key, an optional bitmap and error messages.
 */
package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Bitmap

data class RasterizeResponse(
  val key: String?,
  val bitmap: Bitmap?,
  val errors: List<String>,
)
