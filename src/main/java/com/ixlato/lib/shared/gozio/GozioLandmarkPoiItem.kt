/*
 * Models one stored landmark point of interest, together with the SQLDelight column adapters that
 * map its fields onto database column types.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi

data class GozioLandmarkPoiItem(
  val id: Int,
  val type: String,
  val name: String,
  val shortName: String?,
  val description: String,
  val parentId: Int?,
  val hours: GozioPoi.Hours?,
  val mapLocation: GozioLandmarkPoi.MapLocation?,
  val media: List<GozioPoi.Media>,
) {
  /**
   * Ids are stored as Long columns, while hours, map location and media are stored as String
   * columns, so each adapter must decode exactly what it encodes.
   */
  class Adapter(
    val idAdapter: ColumnAdapter<Int, Long>,
    val parentIdAdapter: ColumnAdapter<Int, Long>,
    val hoursAdapter: ColumnAdapter<GozioPoi.Hours, String>,
    val mapLocationAdapter: ColumnAdapter<GozioLandmarkPoi.MapLocation, String>,
    val mediaAdapter: ColumnAdapter<List<GozioPoi.Media>, String>,
  )
}
