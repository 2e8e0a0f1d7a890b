/*
 * Sizing values for search result rows. The column spacing is a @Composable getter, so it can only
 * be read during composition.
 */
package com.ixlato.lib.gozio.db.model

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonSize

object GozioSearchResultItemDefaults {
    val travelIconHeight = 24.dp

    val columnVerticalArrangment: Arrangement.Vertical
        @Composable
        get() = Arrangement.spacedBy(CommonSize.default)
}
