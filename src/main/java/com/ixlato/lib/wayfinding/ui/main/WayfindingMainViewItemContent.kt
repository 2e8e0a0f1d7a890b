/*
 * Draws a full-width primary button inside a lazy list item, labeled with the screen's start
 * string. Its click handler comes from WayfindingMainViewStartClick, which gets the click flag,
 * the three selection checks, the view model and the current state. The caller computes the
 * selection checks, and they are passed through unchanged.
 */
package com.ixlato.lib.wayfinding.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.PrimarySolidButton

@Composable
internal fun LazyItemScope.WayfindingMainViewItemContent(
    state: WayfindingMainViewModel.State,
    didClickStart: MutableState<Boolean>,
    isStartSelectionEmpty: Boolean,
    isEndSelectionEmpty: Boolean,
    areBothSelectionsSame: Boolean,
    viewModel: WayfindingMainViewModel,
) {
    // A null start string falls back to an empty label rather than failing, so the button still
    // renders.
    val start = state.screenStrings.start ?: ""
    // The start label keys the button so it is recreated when the label changes
    key(start) {
        // Because padding follows fillMaxWidth, the button spans the item's width with
        // CommonSize.large inset on every side; didClickStart is passed as MutableState, so the
        // handler can both read and set it.
        PrimarySolidButton(
            modifier =
            Modifier
                .fillMaxWidth()
                .padding(CommonSize.large),
            text = CommonText(start),
            onClick = WayfindingMainViewStartClick
            (
                didClickStart,
                isStartSelectionEmpty,
                isEndSelectionEmpty,
                areBothSelectionsSame,
                viewModel,
                state,
            ),
        )
    }
}
