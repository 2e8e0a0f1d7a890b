/*
 * Supplies the title row of the meal-plan detail list as a LazyItemScope content lambda. It passes
 * the plan, the current calorie-level index and the selection callback to TitleAndCalorieLevel,
 * with full width and the given padding on every side.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.ixlato.lib.mealplans.api.responses.MealPlan

internal class MealPlansDetailViewTitleItem(
    private val padding: Dp,
    private val mealPlan: MealPlan,
    private val selectedCalorieLevelIndex: Int,
    private val onCalorieLevelIndexSelected: (Int) -> Unit,
    private val dirty: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The callback passes straight through, so the caller must update
        // selectedCalorieLevelIndex for a new choice to appear.
        TitleAndCalorieLevel(
            modifier = Modifier.fillMaxWidth().padding(padding),
            mealPlan = mealPlan,
            selectedCalorieLevelIndex = selectedCalorieLevelIndex,
            onCalorieLevelSelected = onCalorieLevelIndexSelected,
        )
    }
}
