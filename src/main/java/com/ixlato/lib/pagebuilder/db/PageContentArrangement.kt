/*
 * Holds one page's arrangement: its id plus lists of enabled and disabled item ids, stored as
 * string columns through the adapters.
 */
package com.ixlato.lib.pagebuilder.db

import app.cash.sqldelight.ColumnAdapter

data class PageContentArrangement(
  val pageId: String,
  val enabledItemIds: List<String>,
  val disabledItemIds: List<String>
) {
  public class Adapter(
    public val enabledItemIdsAdapter: ColumnAdapter<List<String>, String>,
    public val disabledItemIdsAdapter: ColumnAdapter<List<String>, String>
  )
}
