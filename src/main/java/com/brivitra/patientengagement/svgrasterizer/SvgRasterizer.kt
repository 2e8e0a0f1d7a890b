package com.brivitra.patientengagement.svgrasterizer

import com.brivitra.patientengagement.svgrasterizer.platform.AndroidCanvas

class SvgRasterizer {
  companion object RasterizerCompanion {

    val isEnabled: Boolean = false

    /**
     * Renders the group at the request's size; rendering errors are returned with the bitmap
     * rather than thrown.
     */
    fun rasterize(rasterizeRequest: SVGRasterizerRequest): RasterizeResponse {
      // Create the canvas that holds the bitmap
      val bitmap = AndroidCanvas()

      // Size the bitmap canvas to the requested dimensions
      bitmap.resize(rasterizeRequest.width, rasterizeRequest.height)

      // Render the SVG into the canvas
      val errors = rasterizeRequest.svg.render(bitmap, rasterizeRequest.svgFile, null, null)

      // Generate the response
      return RasterizeResponse(rasterizeRequest.key, bitmap.bitmap, errors)
    }
  }
}
