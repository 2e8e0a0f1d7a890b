/*
 * Converts stored history entries into display items, applying the same style to each while
 * keeping the list's order and size.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.sharedcompose.search.HistoryItem
import com.ixlato.lib.gozio.ui.sharedcompose.search.toDisplay
import com.ixlato.lib.shared.gozio.GozioHistory

/**
 * Maps each history in [list] to a display [HistoryItem] with [style].
 */
internal class ToDisplayHistoryItems : suspend (GozioStyle, List<GozioHistory>) -> List<HistoryItem> {
    /**
     * An empty history list returns an empty list, and in that case the style is never applied.
     */
    override suspend fun invoke(
        style: GozioStyle,
        list: List<GozioHistory>
    ) = list
        .map { history ->
            history.toDisplay(style)
        }
}
