/*
 * Renders one chip per suggested search and lets the user toggle a single selection. A chip shows
 * as selected when its entry equals the current selection. A click reports the new selection
 * through the callback, and this composable does not keep the selection itself. The caller must
 * recompose with the new value for the highlight to move. Colors and text style are shared by all
 * chips.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.compose.Chip
import com.ixlato.lib.milton.compose.ChipColors
import com.ixlato.lib.milton.compose.iconChipContent

internal class GozioBottomSheetChips(
    private val suggestedSearches: List<GozioStyle.SuggestedSearch>,
    private val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
    private val onSuggestedSearchChange: (GozioStyle.SuggestedSearch?) -> Unit,
    private val suggestedSearchChipColors: ChipColors,
    private val chipTextStyle: TextStyle
) {
    @Composable
    operator fun invoke() {
        // Chips are emitted straight into the caller's layout in list order. An empty list draws
        // nothing, and a null text shows as an empty label.
        suggestedSearches.forEach { suggestedSearch ->
            Chip(
                modifier = Modifier,
                chipText = suggestedSearch.text.orEmpty(),
                isSelected = suggestedSearch == selectedSuggestedSearch,
                // tapping the selected chip clears the selection
                onSelected = {
                    onSuggestedSearchChange(suggestedSearch.takeUnless { selectedSuggestedSearch == it })
                },
                chipColors = suggestedSearchChipColors,
                chipTextStyle = chipTextStyle,
                leftContent = suggestedSearch.iconUrl.iconChipContent()
            )
        }
    }
}
