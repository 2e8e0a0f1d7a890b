/*
 * Picks a calorie level from the dropdown by reporting its fixed index, then closing the dropdown
 * through the shared state.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.runtime.MutableState

internal class CalorieLevelSelectedCallback(
    private val onCalorieLevelSelected: (Int) -> Unit,
    private val index: Int,
    private val dropdownExpandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onCalorieLevelSelected(index)
        dropdownExpandedState.value = false
    }
}
