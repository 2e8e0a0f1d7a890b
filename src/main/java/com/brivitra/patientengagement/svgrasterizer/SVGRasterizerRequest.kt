/*
 * Carries a group, its file, key and pixel size for rasterizing.
 */
package com.brivitra.patientengagement.svgrasterizer

data class SVGRasterizerRequest(
  val svgFile: SvgFile,
  val svg: SvgGroup,
  val key: String?,
  val width: Int,
  val height: Int,
)
