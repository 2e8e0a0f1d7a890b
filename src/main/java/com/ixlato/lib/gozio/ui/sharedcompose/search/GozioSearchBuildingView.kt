/*
 * Lays out a building search result in one column, top to bottom in call order: the title, then
 * the formatted display address, each through toCompose, then the travel row for the same item.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.search

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.gozio.db.model.GozioSearchResultItem
import com.ixlato.lib.gozio.db.model.GozioSearchResultItemDefaults
import com.ixlato.lib.gozio.db.model.SearchItemTravelRow
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
public fun GozioSearchBuildingView(
    modifier: Modifier = Modifier,
    searchItem: GozioSearchResultItem.Building
) {
    Column(
        modifier = modifier,
        verticalArrangement = GozioSearchResultItemDefaults.columnVerticalArrangment
    ) {
        // A null title or address skips its toCompose call, so the lines below move up.
        searchItem.title?.toCompose()
        searchItem.formattedDisplayAddress?.toCompose()
        SearchItemTravelRow(searchItem)
    }
}
