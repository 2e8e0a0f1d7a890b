/*
 * Builds a clockwise circle path from its center and radius.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class CircleShape(
  name: String?,
  private val centerX: Float?,
  private val centerY: Float?,
  private val radius: Float?,
  attributes: SvgAttributes,
) : Shape(name, attributes) {

  override fun createPath(): Pair<Path?, String?> {
    // Any missing coordinate or radius yields no path and error text instead.
    if (centerX == null || centerY == null || radius == null) {
      return Pair(null, "Missing property")
    }

    val path = Path()
    path.addCircle(centerX, centerY, radius, Path.Direction.CW)

    return Pair(path, null)
  }
}
