/*
 * Renders one row of a grid of external link items as a lazy-list entry, giving every cell an
 * equal share of the row width and the same fixed height. A click in a cell reaches the caller
 * wrapped together with the item that produced it.
 */
package com.ixlato.lib.externalLinks.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksListItem
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

/**
 * Every cell gets this height, so cells in a row line up whatever their content.
 */
private val gridHeight = 172.dp

@Parcelize
internal class HealthRiskGridRow(
  val rowOfItems: List<ExternalLinksListItem>,
  val numOfColumns: Int,
): CommonLazyItem {

  /**
   * Pairs the tapped item with the action it emitted, so the receiver knows which cell was
   * clicked.
   */
  @Parcelize
  data class GridItemAction(val item: ExternalLinksListItem, val originalAction: CommonAction): CommonAction

  @Composable
  override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
    val size = rowOfItems.size
    // An empty row draws nothing, not even its bottom padding.
    if (size == 0) return
    Row(modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight()
      .padding(start = CommonSize.default, end = CommonSize.default, bottom = CommonSize.default),
      horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
      verticalAlignment = Alignment.Top
    ) {
      rowOfItems.forEach {
        // Each cell has weight 1. With numOfColumns 3 and two items, the two cells and one spacer
        // each take a third of the space left after the gaps.
        it.createComposable(
          modifier = Modifier
            .weight(1f)
            .height(gridHeight),
          onClick = { action ->
            onClick(
              GridItemAction(it, action)
            )
          }
        )
      }
      // Fill the remaining columns so items keep the same width as in full rows
      if (rowOfItems.size < numOfColumns) {
        // With more items than numOfColumns, no spacers are added, and the items share the width
        // among themselves.
        repeat(numOfColumns - rowOfItems.size) {
          Spacer(Modifier.weight(1f))
        }
      }
    }
  }

}
