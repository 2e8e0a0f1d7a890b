/*
 * Builds an open two-point path from (x1, y1) to (x2, y2).
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class LineShape(
  name: String?,
  private val x1: Float,
  private val y1: Float,
  private val x2: Float,
  private val y2: Float,
  attributes: SvgAttributes,
) : Shape(name, attributes) {

  /**
   * The coordinates are non-null, so this never returns an error.
   */
  override fun createPath(): Pair<Path?, String?> {
    val path = Path()
    path.moveTo(x1, y1)
    path.lineTo(x2, y2)

    return Pair(path, null)
  }
}
