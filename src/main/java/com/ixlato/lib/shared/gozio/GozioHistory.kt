/*
 * Holds one history row; Adapter carries the converter between the stored Long id and Int.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter

public data class GozioHistory(
  public val id: Int,
  public val name: String,
  public val date: Long,
  public val mapLocationKey: String?,
) {
  public class Adapter(
    public val idAdapter: ColumnAdapter<Int, Long>,
  )
}
