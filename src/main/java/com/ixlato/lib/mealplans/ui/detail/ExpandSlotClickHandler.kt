/*
 * Handles a tap on an expandable slot by always reporting the analytics params first. When the
 * slot is now expanded, it also scrolls the list from a coroutine in the given scope, which must
 * outlive the tap.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.foundation.lazy.LazyListState

import com.ixlato.lib.mealplans.analytics.MealPlansExpandSlotAnalyticParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ExpandSlotClickHandler(
    private val onExpandSlotClicked: (MealPlansExpandSlotAnalyticParams) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
) : (Int, MealPlansExpandSlotAnalyticParams) -> Unit {
    override fun invoke(index: Int, analyticParams: MealPlansExpandSlotAnalyticParams) {
        onExpandSlotClicked(analyticParams)

        if (analyticParams.isExpanded) {
            coroutineScope.launch {
                // Waits 200 ms, then animates to two positions past the tapped index, so a tap at
                // index 3 scrolls to item 5.
                delay(200)
                lazyListState.animateScrollToItem(
                    index = index + 2,
                )
            }
        }
    }
}
