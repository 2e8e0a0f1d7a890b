/*
 * Lays out an on-site search result like the building view, using the same column arrangement,
 * with the formatted description in place of the address.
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
fun GozioSearchOnSiteView(
    modifier: Modifier = Modifier,
    searchItem: GozioSearchResultItem.OnSite
) {
    Column(
        modifier = modifier,
        verticalArrangement = GozioSearchResultItemDefaults.columnVerticalArrangment
    ) {
        // A null title or description skips its toCompose call, but the travel row below is always
        // called.
        searchItem.title?.toCompose()
        searchItem.formattedDescription?.toCompose()

        SearchItemTravelRow(searchItem)
    }
}
