/*
 * Builds a clockwise oval path from a center and two radii.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class EllipseShape(
  name: String?,
  private val centerX: Float?,
  private val centerY: Float?,
  private val radiusX: Float?,
  private val radiusY: Float?,
  attributes: SvgAttributes,
) : Shape(name, attributes) {

  override fun createPath(): Pair<Path?, String?> {
    // Any missing value yields no path and an error message.
    if (centerX == null || centerY == null || radiusX == null || radiusY == null) {
      return Pair(null, "Missing property")
    }

    val path = Path()

    // Center (10, 5) with radii 4 and 2 gives the box 6, 3, 14, 7.
    val left = centerX - radiusX
    val top = centerY - radiusY

    val right = centerX + radiusX
    val bottom = centerY + radiusY

    path.addOval(left, top, right, bottom, Path.Direction.CW)

    return Pair(path, null)
  }
}
