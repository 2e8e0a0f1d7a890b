/*
 * Parses SVG path data into a Path with its fill rule.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class PathShape(
  name: String?,
  private val d: String,
  private val fillRule: String,
  attributes: SvgAttributes,
) : Shape(name, attributes) {

  override fun createPath(): Pair<Path?, String?> {

    try {
      val parser = PathParser(d)
      val result = parser.parse()

      // Determine FillRule
      when (fillRule) {
        "nonzero" -> {
          result.path.fillType = Path.FillType.WINDING
        }

        "evenodd" -> {
          result.path.fillType = Path.FillType.EVEN_ODD
        }

        else -> {
          // Any other value, including different case, falls back to nonzero winding.
          result.path.fillType = Path.FillType.WINDING
        }
      }

      // The parser's own error, if any, is passed along with the path.
      return Pair(result.path, result.error)
    } catch (ex: Exception) {
      // A thrown exception gives no path and its message as the error.
      return Pair(null, ex.message.toString())
    }
  }
}
