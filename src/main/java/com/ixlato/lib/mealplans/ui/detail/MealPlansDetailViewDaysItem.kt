/*
 * Supplies the day-selector row of the detail list as a LazyItemScope content lambda, forwarding
 * the selected day and the selection callback unchanged to Days.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MealPlansDetailViewDaysItem(
    private val selectedDay: Int,
    private val onDaySelected: (Int) -> Unit,
    private val dirty: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Days(
            selectedDay = selectedDay,
            onDaySelected = onDaySelected,
        )
    }
}
