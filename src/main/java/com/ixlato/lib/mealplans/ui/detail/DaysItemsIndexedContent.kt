/*
 * Draws one day tile for a lazy row of meal-plan days, acting as the itemsIndexed content lambda
 * that receives each position and label. The tile's height, fill and border all depend on where
 * its index sits relative to selectedDay. Tapping a tile reports its index through onDaySelected,
 * and the caller feeds the new selectedDay back in, which drives the animated size and colour
 * changes. DaySurfaceContent draws the label using the same selection data.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DaysItemsIndexedContent(
    private val items: List<String>,
    private val selectedDay: Int,
    private val onDaySelected: (Int) -> Unit,
    private val dirty: Int,
    private val dayColors: DayColors,
) : @Composable LazyItemScope.(index: Int, item: String) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int, item: String) {
        Surface(
            modifier =
                Modifier
                    .animateContentSize()
                    .width(DaySurfaceWidth)
                    .height(
                        height =
                            when (index) {
                                // Only the selected tile gets the taller height, and
                                // animateContentSize smooths the change when the selection moves.
                                selectedDay -> DaySurfaceHeightSelected
                                else -> DaySurfaceHeightUnselected
                            },
                    ).clickable(onClick = remember(onDaySelected, index) { { onDaySelected(index) } }),
            shape = MaterialTheme.shapes.small,
            color =
                animateColorAsState(
                    targetValue =
                        when {
                            // Fill rule, with selectedDay 2: index 0 takes the intro colour,
                            // indices 1 and 2 take the selected colour, and index 3 onward takes
                            // the unselected colour. With selectedDay 0, index 0 fails the first
                            // branch and is coloured as selected. animateColorAsState fades to
                            // each new target.
                            index == 0 && index != selectedDay -> dayColors.introFillColor
                            index <= selectedDay -> dayColors.selectedDayFillColor
                            else -> dayColors.unselectedDayFillColor
                        },
                ).value,
            border =
                BorderStroke(
                    width = 1.dp,
                    color =
                        animateColorAsState(
                            targetValue =
                                when {
                                    // Border colour follows the same three-way rule as the fill
                                    // above.
                                    index == 0 && index != selectedDay -> dayColors.introBorderColor
                                    index <= selectedDay -> dayColors.selectedDayBorderColor
                                    else -> dayColors.unselectedDayBorderColor
                                },
                        ).value,
                ),
        ) {
            DaySurfaceContent(
                text = item,
                index = index,
                selectedDay = selectedDay,
                dayColors = dayColors,
                dirty = dirty,
            )
        }
    }
}
